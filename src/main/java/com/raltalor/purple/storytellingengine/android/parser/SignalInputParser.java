/*
 * Reads a "signalInput" element into a SignalInput. The outputRef and property attributes are
 * copied as given. The formula attribute is split into a plain formula with the {{ and }} markers
 * removed and the set of names those markers wrapped. There are no child elements to parse.
 * Validation logs a warning for each of outputRef, property and formula that is empty, naming the
 * parent widget.
 */
package com.raltalor.purple.storytellingengine.android.parser;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.SignalInput;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

public class SignalInputParser extends WidgetParser<SignalInput, STWidget>{

    public SignalInputParser(ParserContext context) {
        super(context);
    }

    /**
     * For "{{speed}} * 2 + {{speed}}" the stored formula is "speed * 2 + speed" and the variables
     * are {"speed"}, once, because they go into a set; a lone "{{" with no closing pair is
     * stripped from the formula but yields no variable.
     */
    private void parseFormula(SignalInput widget, String formula){
        widget.setFormula(formula.replace("{{","").replace("}}",""));
        // The non-greedy group stops at the first "}}", so "{{a}}+{{b}}" gives the two variables
        // "a" and "b" rather than one spanning both.
        Pattern pattern = Pattern.compile("\\{\\{(.*?)\\}\\}");
        Matcher matcher = pattern.matcher(formula);
        Set<String> variables = new HashSet<String>();
        while(matcher.find()){
            //Put final variable into set
            variables.add(matcher.group(1));
        }
        widget.setVariables(variables);
    }


    @Override
    protected List<String> getTagNames() {
        return Collections.singletonList("signalInput");
    }

    @Override
    protected void validate(STWidget parent, SignalInput widget) {
        if (TextUtils.isEmpty(widget.getOutputRef())) {
            StorytellingLog.LogMessage logMessage = StorytellingLog.LogMessage.builder(SignalInputParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.WARN)
                    .message("signalInput has no valid outputRef for widget %s", parent.getId())
                    .build();
            log.add(logMessage);
        }
        if (TextUtils.isEmpty(widget.getProperty())) {
            StorytellingLog.LogMessage logMessage = StorytellingLog.LogMessage.builder(SignalInputParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.WARN)
                    .message("signalInput has no valid property for widget %s", parent.getId())
                    .build();
            log.add(logMessage);
        }
        if (TextUtils.isEmpty(widget.getFormula())) {
            StorytellingLog.LogMessage logMessage = StorytellingLog.LogMessage.builder(SignalInputParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.WARN)
                    .message("signalInput has no valid formula for widget %s", parent.getId())
                    .build();
            log.add(logMessage);
        }
    }

    @Override
    protected SignalInput createWidget(Node node) {
        return new SignalInput();
    }

    @Override
    protected void applyAttribute(SignalInput widget, String property, String value, STWidget container) {
        if ("outputRef".equals(property)) {
            widget.setOutputRef(value);
        }else if ("property".equals(property)) {
            widget.setProperty(value);
        }else if ("formula".equals(property)) {
            // An empty formula is skipped, leaving the formula unset, which validate then reports
            // as a warning.
            if(!TextUtils.isEmpty(value)){
                parseFormula(widget,value);
            }
        }
    }

    @Override
    protected void parseChild(SignalInput widget, String property, Node node, STWidget container) {
        //No nodes to parse
    }
}
