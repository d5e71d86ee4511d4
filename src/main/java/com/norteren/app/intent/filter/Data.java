/*
 * Filter element holding the MIME type, scheme, host, port and path strings used to match intent
 * data.
 */
package com.norteren.app.intent.filter;

import com.norteren.app.StringValue;

public class Data extends Element
{
	   private StringValue mimeType;
	   private StringValue scheme;
	   private StringValue host;
	   private StringValue port;
	   private StringValue path;
	   private StringValue pathPattern;
	   private StringValue pathPrefix;
	   


}
