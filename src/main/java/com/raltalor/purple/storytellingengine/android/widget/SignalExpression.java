package com.raltalor.purple.storytellingengine.android.widget;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * A wrapper, which manages the evaluator for signal formulas using the exp4j library.
 */
public class SignalExpression {

    private final SignalInput model;
    private final Expression evaluator;

    private SignalExpression(SignalInput signal) {
        model = signal;
        final String formula = model.getFormula();
        final ExpressionBuilder expressionBuilder = new ExpressionBuilder(formula);
        evaluator = expressionBuilder.variables(model.getVariables()).build();
    }

    public static SignalExpression create(SignalInput signalInputModel) {
        return new SignalExpression(signalInputModel);
    }

    public double evaluate() {
        return evaluator.evaluate();
    }

    public SignalInput getModel() {
        return model;
    }

    /**
     * Set a variable represented as double.
     *
     * @param name name of the variable
     * @param value The value to which the variable should be set
     */
    public void setVariable(final String name, final double value) {
        evaluator.setVariable(name, value);
    }

}
