/*
 * Holds a function's arguments keyed by name in insertion order and turns them into C text as
 * comma-separated declaration, type and name lists. call pairs caller values with the arguments by
 * position and lets each Argument adapt its value; for example, a by-reference argument takes the
 * address of a variable. Clones and macro copies are built argument by argument and keep the same
 * order.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Arguments extends LinkedHashMap<String, Argument> {

    public Arguments(Argument... args) {
        for (Argument argument : args) {
            this.add(argument);
        }
    }

    public Arguments(Collection<Argument> args) {
        args.forEach(arg -> this.add(arg));
    }

    public Arguments() {
    }

    public String generateArgumentList() {
        List<String> arguments = new ArrayList<>();
        for (Argument argument : this.values()) {
            arguments.add(argument.getRawCVariable().generateVariableDeclaration().toString());
        }
        if (arguments.isEmpty()) { // (void functionName(void) ), but not (void functionName())
            arguments.add(VoidImplementationDataType.VOID.getName());
        }
        return this.commaList(arguments);
    }

    public String generateArgumentTypes() {
        List<String> argumentTypes = new ArrayList<>();
        for (Argument argument : this.values()) {
            argumentTypes.add(argument.getRawCVariable().generateVariableDeclaration().getType().toString());
        }
        if (argumentTypes.isEmpty()) { // (void functionName(void) ), but not (void functionName())
            argumentTypes.add(VoidImplementationDataType.VOID.getName());
        }
        return this.commaList(argumentTypes);
    }

    public String generateArgumentNames() {
        return this.commaList(this.getArgumentNames());
    }

    public List<String> getArgumentNames() {
        return new ArrayList<>(keySet());
    }

    /**
     * Joins with ", " and adds no trailing separator, so [a, b, c] gives "a, b, c". An empty list
     * gives an empty string, which generateArgumentNames returns when there are no arguments,
     * unlike the two generators that put void in its place.
     */
    private String commaList(List<String> elements) {
        StringBuilder commaList = new StringBuilder();
        for (String element : elements) {
            if (commaList.length() != 0) {
                commaList.append(", ");
            }
            commaList.append(element);
        }
        return commaList.toString();
    }

    /**
     * Entries are keyed by getName. A second argument with the same name replaces the first but
     * keeps the first one's position, because LinkedHashMap keeps insertion order when a key is
     * put again.
     */
    public final void add(Argument argument) {
        this.put(argument.getName(), argument);
    }

    /**
     * @return list of {@link Argument#getRawCVariable() }
     */
    public List<CVariable> getRawCVariables() {
        ArrayList<CVariable> cVariables = new ArrayList<>(this.size());
        for (Argument arg : this.values()) {
            cVariables.add(arg.getRawCVariable());
        }
        return cVariables;
    }

    /**
     * @return list of {@link Argument#getCVariable() }
     */
    public List<CVariable> getCVariables() {
        // Null as the ignored argument keeps every entry, since getCVariablesExcept skips only the
        // identical object.
        return getCVariablesExcept(null);
    }

    public List<CVariable> getCVariablesExcept(Argument ignored) {
        List<CVariable> variables = new ArrayList<>(this.size());
        for (Argument argument : this.values()) {
            if (argument != ignored) {
                // For a by-reference argument, getCVariable returns the pointed-to variable and
                // caches it in the Argument, so repeated calls return the same objects.
                variables.add(argument.getCVariable());
            }
        }
        return variables;
    }

    public List<ICValue> call(Collection<ICValue> values) {
        return callValues(values.toArray(new ICValue[values.size()]));
    }

    public List<ICValue> callValues(ICValue... values) {
        return new ArrayList<>(call(values).values());
    }

    public Map<Argument, ICValue> call(ICValue... values) {
        List<ICValue> nullFilteredValues = GeneralHelpers.nullFilteredList(values);
        // The filtered list must hold exactly one value per argument. Values are paired in
        // insertion order: for arguments (a, b), the values [x, y] map a to x and b to y, and the
        // LinkedHashMap result keeps that order.
        if (nullFilteredValues.size() != this.size()) {
            throw new IllegalArgumentException("given values does not match number of argument");
        } else {
            Map<Argument, ICValue> result = new LinkedHashMap<>();
            Iterator<Argument> iter = this.values().iterator();
            for (ICValue value : nullFilteredValues) {
                Argument arg = iter.next();
                result.put(arg, arg.call(value));
            }
            return result;
        }
    }

    public boolean hasArrayArgument() {
        for (Argument argument : values()) {
            if (argument.getCVariable().getDataType() instanceof ArrayImplementationDataType) {
                return true;
            }
        }
        return false;
    }

    /**
     * clone of arguments.
     *
     * @return clone of this arguments.
     */
    public Arguments clone(Argument.ArrayTypePassing passingMethod) {
        Arguments clonedArguments = new Arguments();
        for (Argument argument : this.values()) {
            // Each clone is rebuilt from the original data types with the new passing method, so
            // an array argument's pointer targets either the array type or its base type. Pointer
            // constness carries over.
            clonedArguments.add(argument.clone(passingMethod));
        }
        return clonedArguments;
    }

    public Arguments createMacroArguments() {
        Arguments arguments = new Arguments();
        for (Argument argument : this.values()) {
            arguments.add(argument.createMacroArgument());
        }
        return arguments;
    }
}
