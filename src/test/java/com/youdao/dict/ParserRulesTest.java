/*
 * Feeds small XML strings through the SAX handlers that read translation and wiki responses and
 * checks the fields they fill. Two of the checks then pass a wiki entity to DictHtmlRender to
 * verify what the page writes. parse runs any DefaultHandler over UTF-8 bytes and returns it, so
 * each test reads results straight from the handler's public fields.
 */
package com.youdao.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.youdao.dict.YDDict.YDWikiEntity;
import com.youdao.dict.YDDict.YDWikiListEntity;
import com.youdao.dict.parser.TranslationXmlHandler;
import com.youdao.dict.parser.WikiHandler;
import com.youdao.dict.parser.WikiListHandler;
import com.youdao.dict.web.DictHtmlRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    private static <T extends DefaultHandler> T parse(String xml, T handler) throws Exception {
        // The string is parsed as UTF-8 bytes so the Chinese text reaches the handler unchanged.
        SAXParserFactory.newInstance().newSAXParser().parse(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        return handler;
    }

    @Test
    public void aTranslationIsReadOnlyInsideTheResponse() throws Exception {
        // A translation outside response is ignored, while one nested deeper inside response is
        // read.
        TranslationXmlHandler h = parse("<r><translation>no</translation><response><input>hi</input>"
                + "<x><translation>你好</translation></x></response></r>", new TranslationXmlHandler());
        assertEquals("hi", h.interpret.input);
        assertEquals("你好", h.interpret.output);
        // An empty response leaves the output null.
        assertNull(parse("<response/>", new TranslationXmlHandler()).interpret.output);
    }

    @Test
    public void aWikiListKeepsItsItemsAndTypos() throws Exception {
        YDWikiListEntity list = parse("<yodaodict><input>bk:aple</input><typo>apple</typo><BAIKE-SEARCH>"
                + "<url>u</url><name>Wiki</name><item><title>Apple</title><summary>fruit</summary></item>"
                + "<item><title>Apple Inc.</title><summary>firm</summary><image>i.png</image></item>"
                + "</BAIKE-SEARCH></yodaodict>", new WikiListHandler()).entity;
        assertEquals(2, list.items.size());
        // Each item's title becomes its key, and an image is kept only where the item has one.
        assertEquals("Apple Inc.", list.items.get(1).key);
        assertEquals("i.png", list.items.get(1).image);
        assertEquals("apple", list.typos.get(0));
        assertEquals("Wiki", list.name);
    }

    @Test
    public void aWikiEntryShowsEverySectionAndOneWithoutTitleSaysSorry() throws Exception {
        // Typos both before and after the details block are collected.
        YDWikiEntity e = (YDWikiEntity) parse("<yodaodict><input>bk:tea</input><typo>teas</typo><BAIKE-DETAILS>"
                + "<title>Tea</title><headSection><![CDATA[<p>drink</p>]]></headSection>"
                + "<section><subtitle>Origin</subtitle><content>China</content></section>"
                + "<section><subtitle>Kinds</subtitle><content>Green</content></section>"
                + "</BAIKE-DETAILS><typo>tee</typo></yodaodict>", new WikiHandler()).entity;
        assertEquals(2, e.sections.size());
        assertEquals("[teas, tee]", e.typos.toString());
        StringBuilder page = new StringBuilder();
        DictHtmlRender.writeWikiEntity(page, e);
        assertTrue(page.toString().contains("Kinds"));
        // The CDATA head section is written into the page as raw HTML.
        assertTrue(page.toString().contains("<p>drink</p>"));

        YDWikiEntity none = (YDWikiEntity) parse("<yodaodict><input>bk:qq</input><BAIKE-DETAILS>"
                + "</BAIKE-DETAILS></yodaodict>", new WikiHandler()).entity;
        page = new StringBuilder();
        DictHtmlRender.writeWikiEntity(page, none);
        // With no title, the page uses the input with its bk: prefix removed in the sorry message.
        assertTrue(page.toString().contains("Sorry, no wiki entry for qq."));
    }
}
