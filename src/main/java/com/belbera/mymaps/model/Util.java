/*
 * Provides three shared XML namespace dictionaries for parsing feeds with the Google API client,
 * filled once in the static initializer when the class loads. Each maps the short prefixes used in
 * @Key names, such as atom and openSearch, to namespace URIs. They differ in which namespace the
 * empty prefix means and in their extra prefixes. The class has only static members and a private
 * constructor.
 */
package com.belbera.mymaps.model;

import com.google.api.client.xml.XmlNamespaceDictionary;

import java.util.Map;

public class Util {
  /**
   * Default XML splitter namespace dictionary using the following
   * keys-to-alias mappings:
   * 
   * <table border="1">
   * <th>
   * <td>Key</td>
   * <td>Value</td>
   * </th>
   * <tr>
   * <td>&quot;&quot;</td>
   * <td>&quot;http://www.w3.org/2005/Atom&quot;</td>
   * </tr>
   * <tr>
   * <td>&quot;app&quot;</td>
   * <td>&quot;http://www.w3.org/2007/app&quot;</td>
   * </tr>
   * <tr>
   * <td>&quot;atom&quot;</td>
   * <td>&quot;http://www.w3.org/2005/Atom&quot;</td>
   * </tr>
   * <tr>
   * <td>&quot;batch&quot;</td>
   * <td>&quot;http://schemas.google.com/gdata/batch&quot;</td>
   * </tr>
   * <tr>
   * <td>&quot;gAcl&quot;</td>
   * <td>&quot;http://schemas.google.com/acl/2007&quot;</td>
   * </tr>
   * <tr>
   * <td>&quot;gd&quot;</td>
   * <td>&quot;http://schemas.google.com/g/2005&quot;</td>
   * </tr>
   * <tr>
   * <td>&quot;openSearch&quot;</td>
   * <td>&quot;http://a9.com/-/spec/opensearch/1.1/&quot;</td>
   * </tr>
   * </table>
   */
  public static final XmlNamespaceDictionary NAMESPACE_DICTIONARY =
      new XmlNamespaceDictionary();
  /**
   * Same prefixes as NAMESPACE_DICTIONARY except that the empty prefix points at the KML
   * namespace, so unprefixed keys like Placemark and Point resolve there.
   */
  public static final XmlNamespaceDictionary FEED_NAMESPACE_DICTIONARY =
	      new XmlNamespaceDictionary();
  /**
   * Adds docs and xml prefixes to the Atom-default set.
   */
  public static final XmlNamespaceDictionary DOC_NAMESPACE_DICTIONARY =
	      new XmlNamespaceDictionary();
  static {
    // Writes into each dictionary's own alias map; the static block runs before any static field
    // is used, so the entries are in place before any parse.
    Map<String, String> map = NAMESPACE_DICTIONARY.namespaceAliasToUriMap;
    map.put("", "http://www.w3.org/2005/Atom");
    map.put("app", "http://www.w3.org/2007/app");
    map.put("atom", "http://www.w3.org/2005/Atom");
    map.put("batch", "http://schemas.google.com/gdata/batch");
    map.put("gAcl", "http://schemas.google.com/acl/2007");
    map.put("gd", "http://schemas.google.com/g/2005");
    map.put("openSearch", "http://a9.com/-/spec/opensearch/1.1/");
    Map<String, String> mapFeed = FEED_NAMESPACE_DICTIONARY.namespaceAliasToUriMap;
    mapFeed.put("", "http://www.opengis.net/kml/2.2");
    mapFeed.put("app", "http://www.w3.org/2007/app");
    mapFeed.put("atom", "http://www.w3.org/2005/Atom");
    mapFeed.put("batch", "http://schemas.google.com/gdata/batch");
    mapFeed.put("gAcl", "http://schemas.google.com/acl/2007");
    mapFeed.put("gd", "http://schemas.google.com/g/2005");
    mapFeed.put("openSearch", "http://a9.com/-/spec/opensearch/1.1/");
    Map<String, String> mapDoc = DOC_NAMESPACE_DICTIONARY.namespaceAliasToUriMap;
    mapDoc.put("", "http://www.w3.org/2005/Atom");
    mapDoc.put("app", "http://www.w3.org/2007/app");
    mapDoc.put("atom", "http://www.w3.org/2005/Atom");
    mapDoc.put("batch", "http://schemas.google.com/gdata/batch");
    mapDoc.put("docs", "http://schemas.google.com/docs/2007");
    mapDoc.put("gAcl", "http://schemas.google.com/acl/2007");
    mapDoc.put("gd", "http://schemas.google.com/g/2005");
    mapDoc.put("openSearch", "http://a9.com/-/spec/opensearch/1.1/");
    mapDoc.put("xml", "http://www.w3.org/XML/1998/namespace");
  }
  
  /**
   * Private constructor blocks instantiation.
   */
  private Util() {
  }
}
