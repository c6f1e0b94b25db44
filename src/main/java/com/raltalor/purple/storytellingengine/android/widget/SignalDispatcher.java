/*
 * Routes signals from outputs to listeners. Register files each listener, with an expression built
 * from its input, under that input's output reference. Dispatch looks up the same key using the
 * output model's id, so an input reaches an output only when those two strings match.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.Pair2;

/**
 * Dispatcher for signals.
 */
public class SignalDispatcher {

    private static final Logger log = LoggerFactory.getLogger(SignalDispatcher.class);
    /**
     * Each listener is stored with the expression created for it at registration; registering the
     * same listener twice adds a second entry.
     */
    private final Map<String, List<Pair2<SignalListener, SignalExpression>>> listeners;

    public SignalDispatcher() {
        listeners = new HashMap<String, List<Pair2<SignalListener, SignalExpression>>>();
    }

    public void register(SignalListener signalListener, SignalInput signalInputModel) {

        final String id = signalInputModel.getOutputRef();

        if (!listeners.containsKey(id)) {
            listeners.put(id, new ArrayList<Pair2<SignalListener, SignalExpression>>());
        }

        listeners.get(id).add(Pair2.of(signalListener, SignalExpression.create(signalInputModel)));
    }

    public void dispatch(SignalOutput2 signalOutput) {

        final String id = signalOutput.getModel().getId();
        final List<Pair2<SignalListener, SignalExpression>> list = listeners.get(id);

        if (list != null) {
            // Each pair is handled inside its own try, so one failing listener is logged and the
            // rest still run.
            for (int i = 0, size = list.size(); i < size; i++) {
                try {
                    Pair2<SignalListener, SignalExpression> pair = list.get(i);
                    final SignalListener listener = pair.first;
                    final SignalExpression expression = pair.second;
                    // The output acts on the expression before either callback, so the listener
                    // sees the expression only after apply has run.
                    signalOutput.apply(expression);
                    listener.onSignalEmitted(expression);
                    listener.onValueChanged(expression, expression.evaluate());
                } catch (Exception e) {
                    log.warn("Could not dispatch the signal {}: {}", signalOutput, e.getMessage());
                }
            }
        }
    }

    public void unregister(SignalListener signalListener, SignalInput signalInputModel) {

        final String id = signalInputModel.getOutputRef();

        if (listeners.containsKey(id)) {
            List<Pair2<SignalListener, SignalExpression>> list = listeners.get(id);
            Iterator<Pair2<SignalListener, SignalExpression>> iterator = list.iterator();
            while (iterator.hasNext()) {
                // Compares only the listener, so every pair for this listener under that output
                // reference is removed, even those made from other inputs.
                if (iterator.next().first.equals(signalListener)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Drops all registrations; listeners receive nothing until registered again.
     */
    public void clear() {
        listeners.clear();
    }

}
