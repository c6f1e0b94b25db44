/*
 * Opens an STXML asset from the engine's content provider, parses it into a DOM document and hands
 * the root element to the parser registered as "stage", returning the Stage it builds. Each call
 * makes a new DocumentBuilder and ParserRegistry.
 */
package com.raltalor.purple.storytellingengine.android;

import com.raltalor.purple.storytellingengine.android.parser.ParserRegistry;
import com.raltalor.purple.storytellingengine.android.parser.WidgetParser;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import stage.Stage;

/**
 * Reads an STXML asset through the engine's content provider and parses it into the stage model.
 */
public class StorytellingLoader {

    private final StorytellingEngineImpl engine;

    public StorytellingLoader(StorytellingEngineImpl engine) {
        this.engine = engine;
    }

    public Stage load(String assetName) throws IOException {
        final Document document;
        // The stream is closed when the try block ends, after parsing has consumed it, even if
        // parsing throws.
        try (InputStream in = engine.getDelegate().getContentProvider().open(assetName)) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            document = builder.parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Could not parse " + assetName, e);
        }
        Element root = document.getDocumentElement();
        ParserRegistry registry = new ParserRegistry(engine);
        // The parser is looked up as "stage" whatever the root element is called; the root's name
        // only appears in the error message.
        WidgetParser<Stage, BaseWidget> parser = registry.getParser("stage");
        if (parser == null) {
            throw new StorytellingParserException("No parser for " + root.getNodeName());
        }
        return parser.parse(root, null);
    }
}
