package lorlara.tresos.rte2.cobjects;

import static org.junit.Assert.assertEquals;

import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.AbstractCAdressValue;
import lorlara.tresos.rte2.cobjects.values.operations.CDereferenceOperation;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

import java.util.List;

import org.junit.Test;

/**
 * Expressions built from the C object model print as C with the parentheses that keep the tree's
 * grouping under C's precedence and associativity.
 */
public class CExpressionParenthesesTest {

	private final ICPrimitive a = new CExternalDefine("a");
	private final ICPrimitive b = new CExternalDefine("b");
	private final ICPrimitive c = new CExternalDefine("c");

	/** A named address "p"; only its text matters here. */
	private final ICAddress p = new AbstractCAdressValue() {
		@Override
		public <T extends CVariable> T followRef() {
			return null;
		}
		@Override
		public AbstractImplementationDataType getDataType() {
			return null;
		}
		@Override
		public void addReviewInstructions(List<ReviewComment> reviewInstructions, ICValue size) {
		}
		@Override
		public String toString() {
			return "p";
		}
	};

	@Test
	public void expressionsPrintWithCParentheses() {
		// additive operators group left to right
		assertEquals("a - (b - c)", a.subtract(b.subtract(c)).toString());
		assertEquals("a - b - c", a.subtract(b).subtract(c).toString());
		// multiplicative operators bind tighter than additive ones
		assertEquals("(a + b) * c", a.add(b).multiply(c).toString());
		// The same rule applies to multiplicative operators: b * c on the right of / needs
		// parentheses.
		assertEquals("a / (b * c)", a.division(b.multiply(c)).toString());
		// unary dereference
		assertEquals("*p", new CDereferenceOperation(p).toString());
		// an operand of && other than a value or another && is wrapped, even a tighter binding one
		assertEquals("(!x) && y && (x < 1)", new CExternalDefine("x").logicalNot().logicalAnd(new CExternalDefine("y"))
				.logicalAnd(new CExternalDefine("x").isLessThan(CPrimitiveValue.signedValue(1))).toString());
		// comma with a primitive right side stays primitive
		assertEquals("(a, b) + c", a.comma(b).add(c).toString());
	}
}
