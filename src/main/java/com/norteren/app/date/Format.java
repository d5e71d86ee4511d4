/*
 * Converts a date value from the script into text with a SimpleDateFormat pattern. The date is
 * evaluated first and may be a java.util.Date, a Long of epoch milliseconds, a Rhino NativeDate or
 * a String. The pattern is then evaluated and must be a String. The formatted text becomes the
 * scope result and is returned.
 */
package com.norteren.app.date;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.mozilla.javascript.IdScriptableObject;

/**
 * Formats a date with a pattern.
 */
public class Format extends AppObject implements Action {
    private Action date, pattern;

    @Override
    public Object execute(Scope s) {
    	Object theDate = executeBoxed("date", date, s);
    	java.util.Date date = null;
    	if (theDate instanceof java.util.Date)
    		date = (java.util.Date) theDate;
    	else
    		if (theDate instanceof Long)
    			date = new java.util.Date(((Long) theDate).longValue());
    		else
    			if (theDate instanceof IdScriptableObject && theDate.getClass().getSimpleName().equals("NativeDate")) 
    				try {
    					// The millisecond value is read from the object's declared 'date' field by
    					// reflection. setAccessible allows access when the field is not public,
    					// and either reflection failure becomes an AppError.
    					Field field = theDate.getClass().getDeclaredField("date"); 
    					field.setAccessible(true);
    					Number value = (Number) field.get(theDate); 
    					date = new java.util.Date(value.longValue());
    				} catch (NoSuchFieldException e) {
    					throw new AppError(e);
    				} catch (IllegalAccessException e) {
    					throw new AppError(e);
					} 
    			else 
    				if (theDate instanceof String) {
    					try {
							date = DateFormat.getInstance().parse(theDate.toString());
						} catch (ParseException e) {
							 throw new AppError(e);
						}
    				} else 
    					throw new AppError("Invalid type of date: " + typeOf(theDate));
    	Object thePattern = executeBoxed("pattern", pattern, s);
    	String pattern;
    	if (thePattern instanceof String) 
    		pattern = (String) thePattern;
    	else
    		throw new AppError("Invalid type of pattern: " + typeOf(thePattern));
    	// Formats in the default locale and time zone. An invalid pattern makes the
    	// SimpleDateFormat constructor throw IllegalArgumentException.
    	String result = new SimpleDateFormat(pattern).format(date);
    	s.putResult(result);
        return s.result();
    }


}
