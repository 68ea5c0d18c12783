package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.review.CodeHTMLMarkup;
import lorlara.tresos.rte2.cobjects.review.ISafetyReviewTemplates;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.IntermediateModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Simplistic model for C-Preprocessor #define instructions
 * 
 */
public class CDefineMacro extends AbstractCMacro
{
	/**
	 * The name of the defined macro
	 */
	private final String define;
	/**
	 * The destination of the macro
	 */
	private final ICValue destination;

	public ICValue getDestination()
	{
		return destination;
	}

	/**
	 * Creates a #define macro without a value for the specified definition
	 * 
	 * @param define
	 *            The definition part up to the first space.
	 */
	public CDefineMacro(final String define)
	{
		this(define, null);
	}

	/**
	 * Creates a #define macro from the name and value of the given CDefine
	 * 
	 * @param define CDefine object with a name and destination
	 */
	public CDefineMacro(final CDefine define)
	{
		// The CDefine's string form becomes the name part, its value the replacement text.
		this(define.toString(), define.getValue());
	}

	/**
	 * Creates a #define macro assembled from the definition text part and the destination.
	 * 
	 * @param define
	 *            The base definition for the macro used as prefix.
	 * @param destination
	 *            The destination of the macro used as suffix.
	 */
	public CDefineMacro(final String define, final ICValue destination)
	{
		this.define = define;
		this.destination = destination;
	}

	@Override
	public String toString()
	{
		// The name part may already hold an argument list and line continuation, as
		// CFunctionLikeMacro passes.
		String ret = "#define " + define;
		// Without a destination only "#define name" is emitted, giving an empty macro.
		if (this.destination != null)
		{
			String destinationText = getDestination().toString();
			// Review markup wraps the text only when freedom-from-interference review instructions
			// are configured.
			if (IntermediateModel.getInstance().getEcucAccessor().rte.isGenerateRteFreedomFromInterferenceReviewInstructions())
			{
				if (this.destination.isReadOnly())
				{
					destinationText = CodeHTMLMarkup.wrap(destinationText, ISafetyReviewTemplates.READ_ONLY_MACRO.createReviewComment());
				}
				else
				{
					final List<ReviewComment> reviewInstructions = new ArrayList<ReviewComment>();
					// Destinations that are neither addresses nor variables stay unwrapped even
					// when writable.
					if (this.destination instanceof ICAddress)
					{
						((ICAddress) this.destination).addReviewInstructions(reviewInstructions, null);
						destinationText = CodeHTMLMarkup.wrap(destinationText, reviewInstructions);
					}
					else if (this.destination instanceof CVariable)
					{
						final CVariable variable = (CVariable) this.destination;
						reviewInstructions.add(ISafetyReviewTemplates.REVIEW_INSTRUCTIONS_FOR_MODIFIABLE_PREPROCESSOR_MACRO.createReviewComment(variable.getMaximumNumberOfWritableBytes()));
						variable.traverseReferencesForReviewInstructions(reviewInstructions);
						destinationText = CodeHTMLMarkup.wrap(destinationText, reviewInstructions);
					}
				}
			}
			// Values above precedence 1 are parenthesized so the expansion cannot regroup with
			// surrounding operators; e.g. a destination of precedence 6 renders as "(a + b)".
			final boolean parenthesesRequired = this.destination.getPrecedence() > 1;
			ret += " " + (parenthesesRequired ? "(" : "") + destinationText + (parenthesesRequired ? ")" : "");
		}
		return ret + generateComment();
	}

	@Override
	public boolean equals(final Object other)
	{
		// Equality rests on the name part alone; the destination and comment are ignored.
		return (other instanceof CDefineMacro && (((CDefineMacro) other).define != null) ? ((CDefineMacro) other).define.equals(this.define) : false);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		// Matches equals by hashing only the name part; a null name throws here.
		return prime * this.define.hashCode();
	}
}
