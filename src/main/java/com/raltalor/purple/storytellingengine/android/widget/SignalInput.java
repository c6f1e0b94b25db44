/*
 * Holds one signal binding: the formula text, its variable names, the referenced output and the
 * target property. isValid requires the output reference, property and formula to be set; the
 * variables set is not checked and may be null.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.BaseEngineHost;

import java.util.Collections;
import java.util.Set;

/**
 * A formula on the values of a signal output ({@code outputRef}) that drives a widget property.
 */
public class SignalInput extends BaseEngineHost {

    private String formula;
    private Set<String> variables;
    private String outputRef;
    private String property;

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public Set<String> getVariables() {
        return variables;
    }

    public void setVariables(Set<String> variables) {
        this.variables = variables;
    }

    public String getOutputRef() {
        return outputRef;
    }

    public void setOutputRef(String outputRef) {
        this.outputRef = outputRef;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so a binding that lacks any of the three
        // counts as invalid.
        return !TextUtils.isEmpty(outputRef) && !TextUtils.isEmpty(property) && !TextUtils.isEmpty(formula);
    }

    @Override
    public String toString() {
        // The variables set is left out of this text.
        return "SignalInput{outputRef='" + outputRef + "', property='" + property + "', formula='" + formula + "'}";
    }
}
