/*
 * Holds the state shared by every parser the registry creates: the engine config and the parser
 * lookup, both required non-null, plus a growing list of text messages and a set of widget ids
 * gathered during parsing. One instance is passed to every parser of a registry, so messages and
 * ids accumulate across all of them.
 */
package com.raltalor.purple.storytellingengine.android.parser;

import com.google.common.base.Preconditions;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ParserContext {

    private final ParserLookup lookup;
    private final StorytellingEngine config;
    private final List<String> messages;
    /**
     * Because this is a set, an id added twice is stored once; add does not report whether the id
     * was new.
     */
    private final Set<String> ids = new HashSet<>();

    public ParserContext(StorytellingEngine config, ParserLookup lookup) {
        this.config = Preconditions.checkNotNull(config);
        this.lookup = Preconditions.checkNotNull(lookup);
        messages = new ArrayList<>();
    }

    /**
     * Adds message log.
     * @param messageLog the log message
     */
    public void addMessage(String messageLog) {
        messages.add(messageLog);
    }

    public ParserLookup getLookup() {
        return lookup;
    }

    public StorytellingEngine getConfig() {
        return config;
    }

    /**
     * Returns all logged messages.
     * @return messages
     */
    public List<String> getMessages() {
        // A read-only view over the live list: later addMessage calls show through it, but callers
        // cannot modify it.
        return Collections.unmodifiableList(messages);
    }

    /**
     * Returns the widget ids parsed so far.
     * @return ids
     */
    public Set<String> getIds() {
        // Unlike getMessages, this returns the live mutable set itself, so changes made by callers
        // affect the context.
        return ids;
    }

    public void add(String id) {
        ids.add(id);
    }
}
