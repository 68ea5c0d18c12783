/*
 * Holds the fill rule, the maximum fill size and the already converted argument values of a
 * rule-based value specification. Both factory methods copy the rule and size from the
 * specification. fillUpRuleArgVals then expands these values into the list of entries used to fill
 * the remaining part of an array.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.ICompositeRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IRuleBasedValueSpecification;

import java.util.ArrayList;
import java.util.List;

public class RuleArgValues {
    private final String fillRule;
    private final long maxSizeToFill;
    private final List<CValue> ruleArgValues;

    private RuleArgValues(String fillRule, long maxSizeToFill, List<CValue> ruleArgValues){
            this.fillRule = fillRule;
            this.maxSizeToFill = maxSizeToFill;
            this.ruleArgValues = ruleArgValues;
    }

    protected static RuleArgValues newInstance(ICompositeRuleBasedValueSpecification rbvs, List<CValue> ruleArgVals){
            return new RuleArgValues(rbvs.getRule(), rbvs.getMaxSizeToFill(), ruleArgVals);
    }

    protected static RuleArgValues newInstance(IRuleBasedValueSpecification rbvs, List<CValue> ruleArgVals){
            return new RuleArgValues(rbvs.getRule(), rbvs.getMaxSizeToFill(), ruleArgVals);
    }

    public List<CValue> fillUpRuleArgVals(long remainingArraySize){
            // With "FILL_UNTIL_END" every remaining slot is filled; otherwise the count is the
            // smaller of maxSizeToFill and remainingArraySize, e.g. max 5 and remaining 3 gives 3.
            long numberToFill = fillRule.equals("FILL_UNTIL_END") ? remainingArraySize 
                            : maxSizeToFill > remainingArraySize ? remainingArraySize : maxSizeToFill;
            
            ArrayList<CValue> transformedVals = new ArrayList<>();
            
            // repeat the last given argument value once all arguments are used up
            CValue lastVal = null;
            // Example: arguments [a, b] and a count of 4 give [a, b, b, b]; with no arguments the
            // list holds only nulls.
            for(int i = 0; i < numberToFill; i++){
                    if(i < ruleArgValues.size())
                        lastVal = ruleArgValues.get(i);
                    transformedVals.add(lastVal);
            }
            
            return transformedVals;
    }
    
}
