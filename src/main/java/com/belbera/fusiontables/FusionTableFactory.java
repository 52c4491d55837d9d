/*
 * Reads and creates Fusion Tables through HTTP queries, sending the token held by the instance as
 * a GoogleLogin header on each request. Listing fetches SHOW TABLES output as CSV and turns each
 * data line into a FusionTable, which is collected in a shared list sorted by name. Reading rows
 * first runs DESCRIBE to learn which of the sequence, name, description and geometry columns
 * exist. It then builds a SELECT over those columns and turns each point row into a FeatureEntry
 * with a Location. Failures and empty results come back as null, not as exceptions.
 */
package com.belbera.fusiontables;

import android.location.Location;

import au.com.bytecode.opencsv.CSVReader;

import com.crashlytics.android.Crashlytics;
import com.belbera.utility.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

public class FusionTableFactory {
	private final String TAG = "FusionTableFactory";
	private static final String PREF = "GoogleFusionTable";
	
    /**
     * Holds the most recently created factory; each getInstance(String) call replaces it.
     */
    private static FusionTableFactory factory;
    private final String authToken;
	static final String DOCUMENT_LIST_API_SERVICE_NAME = "writely";
    static final String FUSION_TABLES_API_SERVICE_NAME = "fusiontables";
    static final String SPREADSHEET_API_SERVICE_NAME = "wise";
	
	/**
	 * One list reused by every listing call: it is cleared on each call and returned directly, so
	 * a list a caller already holds changes on the next listing.
	 */
	private final ArrayList<FusionTable> fusionTables = new ArrayList<FusionTable>();
	
	private FusionTableFactory(String token)
	{
		authToken = token;
	}
	public static FusionTableFactory getInstance()
	{
		// Passes null, so this overload always throws IllegalAccessError.
		return getInstance(null);
	}
	public static FusionTableFactory getInstance(String authtoken)
	{
		if (authtoken == null)
		{
			throw new IllegalAccessError("authToken may be invalid");
		}
		factory = new FusionTableFactory(authtoken);
		return factory;
	}

    private void login(String serviceName)
    {
    }

    /**************************************
     * Creates a fusion table with a standard set of
     * column headings (name, description, geometry).
     * 
     * @param title Name of fusion table to be created
     * @return	Returns the server response, otherwise null on error
     */
    public String createFusionTable(String title) {
    	// request headers
    	HashMap<String, String> headerprop = new HashMap<String, String>();
    	
    	headerprop.put("Authorization", "GoogleLogin auth=" + authToken);
    	headerprop.put("Content-Type", "application/x-www-form-urlencoded");
    	// The whole SQL statement travels in the URL and the body passed to doConnect is null, so
    	// the declared length is zero.
    	headerprop.put("Content-Length", "0");
    	
		HttpConHandler http = new HttpConHandler();
    	
    	String urlString = "https://www.googleapis.com/fusiontables/v1/query?sql=";
    	// Single quotes in the title are backslash-escaped to keep it inside the quoted literal,
    	// so Bob's becomes 'Bob\'s'.
    	urlString = urlString.concat(HttpConHandler.encode("CREATE TABLE '"+ title.replace("'", "\\'") + "' "));
    	urlString = urlString.concat(HttpConHandler.encode("(name: STRING, description: STRING, geometry: LOCATION)"));
		Response res = http.doConnect(urlString, HttpConHandler.POST, headerprop, null);
		if (! res.isError())
		{
			return res.getOutput();
		}
		return null;
	}
	public ArrayList<FusionTable> getFusionTable(String title, boolean ExactName) 
    {
    	return getAllFusionTables(title, ExactName);
	}
	public ArrayList<FusionTable> getAllFusionTables() 
	{
		return getAllFusionTables(null, false);
	}

	public ArrayList<FusionTable> getAllFusionTables(String title, boolean ExactName) 
	{
		FusionTable newLine = null;
	    String[] resultLine;
	    String[] getField;
	    CSVReader reader;

    	// Null from the server call means an HTTP error.
    	String FTListOut = getFusionTableList(title, ExactName);
    
    	if (FTListOut == null)
    	{
			Log.d(TAG,"No Fusion Tables received from Server!!");
			return null;
    	}
    	fusionTables.clear();
    	resultLine = Pattern.compile("\\n").split(FTListOut);

    	int resultMaxIndex = resultLine.length;
  
    	// Output with only a header line leaves the list empty, and the method then returns null.
    	if (resultMaxIndex > 1)
    	{
    		for(int i = 1; i < resultMaxIndex; i++)
    		{
	    	    newLine = new FusionTable();	//creates a new FusionTable
	    	    reader = new CSVReader(new StringReader(resultLine[i]));

	    	    try 
	    	    {
		   		   while ((getField = reader.readNext()) != null)
		   		   {
		   			// The first CSV field is taken as the table id and the second as its name;
		   			// description is always blanked.
		   			newLine.setId(getField[0]);
		   			newLine.setName(getField[1]);
		   			newLine.setDescription("");
			
		   			fusionTables.add(newLine);
		   		   }
		   		   // Sorting runs after every line, but only the final case-insensitive name order
		   		   // matters to callers.
		   		   Collections.sort(fusionTables, new FusionTableSortByName());

	    	    } catch (Exception e) {
	    	        // Any parse failure, such as a line with fewer than two fields, discards the
	    	        // whole result; fusionTables keeps whatever was added before it.
	    	        Crashlytics.logException(e);
	    	    	return null;
	    	    }
			}
    	}
    	if (fusionTables.isEmpty())
    	{
    		// Callers get null rather than an empty list, so they must check for null.
    		return null;
    	}
    	else
    	{
    		return fusionTables;
    	}
	}
    private String getFusionTableList(String title, boolean isExactName)
    {
    	// request headers
    	HashMap<String, String> headerprop = new HashMap<String, String>();
    	headerprop.put("Authorization", "GoogleLogin auth=" + authToken);
    	
		HttpConHandler http = new HttpConHandler();
    	
    	String urlString = "https://www.googleapis.com/fusiontables/v1/query?sql=SHOW%20TABLES&key=YOUR_API_KEY";
    	// Without a title all tables are listed; with one, the exact-match flag is added as the
    	// text true or false.
    	if (title != null)
    	{
	    	urlString = urlString.concat("&title="+ HttpConHandler.encode(title));
	    	urlString = urlString.concat("&title-exact="+ isExactName);
    	}

    	Response res = http.doConnect(urlString, HttpConHandler.GET, headerprop, null);
		if (! res.isError())
		{
			return res.getOutput();
		}
		return null;
	}
    private String describeFusionTable(String id)
    {
    	// request headers
    	HashMap<String, String> headerprop = new HashMap<String, String>();
    	headerprop.put("Authorization", "GoogleLogin auth=" + authToken);
    	
		HttpConHandler http = new HttpConHandler();
    	
    	// The DESCRIBE statement goes to a different query endpoint, with the encoded id joined by
    	// an encoded space.
    	String urlString = "https://www.google.com/fusiontables/api/query?sql=DESCRIBE";
    	urlString = urlString.concat("%20" + HttpConHandler.encode(id));

    	Response res = http.doConnect(urlString, HttpConHandler.GET, headerprop, null);
		if (! res.isError())
		{
			return res.getOutput();
		}
		return null;
	}
	public ArrayList<FeatureEntry> getFusionTableRows(String id) 
	{
	    // True until a sequence column is found; while it stays true, rows are numbered 0, 1, 2 in
	    // the order returned.
	    boolean migration = true;

	    // Encoded space placed before each optional column name.
	    String SELECT = "%20";
	    String SELECTSequence = "";
	    String SELECTDescription = "";
	    int indexS = -1;
	    int indexE = -1;
	    int indexN = -1;
	    int indexG = -1;
	    // Each offset is 1 when its column is present and shifts the position of later fields in a
	    // returned row.
	    int indexOffsetSequence = 0;
	    int indexOffsetDescription = 0;

	    int resultMaxIndex;

	    String[] resultLine;
	    String[] getField;
	    CSVReader reader;
	    FeatureEntry newLine;
		ArrayList<FeatureEntry> featureFeed;
		
		
    	String tableDescription = describeFusionTable(id);
    	if (tableDescription == null)
    	{
    		//something went wrong
    		return null;
    	}

    	// split input into lines
    	resultLine = Pattern.compile("\\n").split(tableDescription);
    	resultMaxIndex = resultLine.length;

    	int index;
    	String columnName = "";
    	
    	try {
    		for(index = 1; index < resultMaxIndex; index++)
    		{
    			reader = new CSVReader(new StringReader(resultLine[index]));
    			// The column name is the second CSV field of each DESCRIBE line; a shorter line
    			// throws, and the method returns null.
    			columnName = reader.readNext()[1];
    			// The index into the joined names picks the case: "sequence" starts at 0,
    			// "description" at 8, "name" at 19 and "geometry" at 23.
    			switch ("sequencedescriptionnamegeometry".indexOf(columnName))
    			{
    			case 0: // sequence
    			    indexS = index;
    			    indexOffsetSequence = 1;
    			    migration = false;
    			    SELECTSequence = SELECT + "sequence,";
    			    break;
    			case 8: // description
    			    indexE = index;
    			    indexOffsetDescription = 1;
    			    SELECTDescription = SELECT + "description,";
    			    break;
    			case 19: // name
    			    indexN = index;
    			    break;
    			case 23: // geometry
    			    indexG = index;
    			    break;
    			default:
    				break;
    			}
    		}
    	} catch (Exception  e) {
    		//something went wrong
		    Crashlytics.logException(e);
    		return null;
    	}
    	
    	// The query below asks for both name and geometry, so a table lacking either is rejected.
    	if ((indexN == -1) || (indexG == -1)) 
    	{
    		return null;
    	}
	
    	// Columns are queried in the order sequence, name, description, geometry;
    	// sequence and description only when the table has them.
    	featureFeed = new ArrayList<FeatureEntry>();
    	// Next number handed out when the table has no sequence column.
    	int sequenceIndex = 0;

    	// request headers
    	HashMap<String, String> headerprop = new HashMap<String, String>();
    	headerprop.put("Authorization", "GoogleLogin auth=" + authToken);
    	
		HttpConHandler http = new HttpConHandler();
    	
		// With every column present this gives
		// SELECT%20sequence,%20name,%20description,%20geometry%20FROM%20 plus the id; with neither
		// optional column it gives SELECT%20name,%20geometry and the same FROM part.
		String urlString = "https://www.google.com/fusiontables/api/query?sql=SELECT";
		urlString = urlString + SELECTSequence;
		urlString = urlString + "%20name,";
		urlString = urlString + SELECTDescription;
		urlString = urlString + "%20geometry";
		urlString = urlString + "%20FROM%20" + HttpConHandler.encode(id);

    	Response res = http.doConnect(urlString, HttpConHandler.GET, headerprop, null);
		if (! res.isError())
		{
	    	reader = new CSVReader(new StringReader(res.getOutput()));

	    	try 
	    	{
	    		// The header row is not skipped explicitly; its geometry field is the text
	    		// "geometry", which fails the Point check.
	    		while((getField = reader.readNext()) != null)
	    		{
	    			// check first if this is point data or not.
	    			if (getField[indexOffsetSequence + indexOffsetDescription + 1].startsWith("<Point>"))
	    			{ 
	    				newLine = new FeatureEntry();	    			
	    			    if (migration) 
	    			    {
	    			    	newLine.setSequence(sequenceIndex);
	    			        sequenceIndex = sequenceIndex + 1;
	    			    } else {
	    				    // A non-numeric sequence throws NumberFormatException, handled below.
	    				    newLine.setSequence(Integer.valueOf(getField[0]));
	    				}
	    				// Markup is stripped with a non-greedy tag pattern, so "<b>Park</b>"
	    				// becomes "Park".
	    				newLine.setName(getField[indexOffsetSequence + 0].replaceAll("<(.|\n)*?>", ""));	    				
	    				// Without a description column a single space stands in.
	    				if (indexOffsetDescription == 0){
		    				newLine.setDescription(" ");
	    				} else {
		    				newLine.setDescription(getField[indexOffsetSequence + 1].replaceAll("<(.|\n)*?>", ""));
	    				}
	    				// The geometry field sits at offsets plus one, for example index 3 when
	    				// sequence and description both exist.
	    				String text = getField[indexOffsetSequence + indexOffsetDescription + 1];
	    				// A limit of 3 keeps any trailing altitude and closing tags in the third
	    				// part; with no altitude the closing tags follow the latitude.
	    				String coordinates[] = text.split(",", 3); 
	    				
	    				// The index of "s>" is taken in the full text but also holds in
	    				// coordinates[0], which is a prefix of it: "<Point><coordinates>151.2"
	    				// yields 151.2.
	    				double lon = Double.valueOf(coordinates[0].substring(text.indexOf("s>") + 2));
	    				// Without altitude the second part is "-33.8</coordinates></Point>", which
	    				// tag stripping reduces to -33.8.
	    				double lat = Double.valueOf(coordinates[1].replaceAll("<(.|\n)*?>", ""));

	    				Location newLoc = new Location("fromFusionTables");
	    				newLoc.setLatitude(lat);
	    				newLoc.setLongitude(lon);
	    				
	    				newLine.setGeometry(newLoc);
	    				featureFeed.add(newLine);
	    			}
	    		}
	    	} catch (IOException | NumberFormatException e) {
		        Crashlytics.logException(e);
	    		return null;
	    	}
	    	// Returns an empty list when the query succeeded but no row held Point geometry.
	    	return featureFeed;
		}
		// An HTTP error on the SELECT gives null.
		return null;
	}
}
