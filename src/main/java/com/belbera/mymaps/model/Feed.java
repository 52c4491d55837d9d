package com.belbera.mymaps.model;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.util.List;

/**
 * A page of a maps feed in atom form. The int counts stay 0 when their element is absent.
 */
public class Feed {

	  /** Feed ID. */
	  @Key("atom:id")
	  public String id;
	  
	  /** Feed title. */
	  @Key("atom:title")
	  public String title;

	  /**
	   * Every link is kept, but no attribute of Link is read.
	   */
	  @Key("atom:link")
	  public List<Link> featurelinks;

	  /**
	   * The category is parsed but carries no attributes.
	   */
	  @Key("atom:category")
	  public Category category;

	  /** Last updated time of the feed. */
	  @Key("atom:updated")
	  public DateTime updated;

	  /** OpenSearch namespace count total of results. */
	  @Key("openSearch:totalResults")
	  public int totalResults;

	  /** OpenSearch namespace count of items per page. */
	  @Key("openSearch:itemsPerPage")
	  public int itemsPerPage;

	  /** OpenSearch namespace count start index. */
	  @Key("openSearch:startIndex")
	  public int startIndex;
	  
	  /**
	   * One call issues one GET and parses one page; no further pages are followed.
	   */
	  static Feed executeGet(HttpTransport transport, MapsUrl url, Class<? extends Feed> feedClass)
		      throws IOException {
		    HttpRequest request = transport.buildGetRequest();
		    request.url = url;
		    // The whole response body is parsed into the given Feed subclass.
		    return request.execute().parseAs(feedClass);
		  }
	}
