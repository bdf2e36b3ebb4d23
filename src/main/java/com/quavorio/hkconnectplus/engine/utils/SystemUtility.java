/*
 * Formats Date values as strings in two fixed patterns.
 */
package com.quavorio.hkconnectplus.engine.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemUtility {
	
	public final static String FORMAT_DATE_TIME = "yyyy-MM-dd";

	public static String getDateTime(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_TIME, Locale.US);

		// A null date formats the current time instead.
		if (d != null)
			return sdf.format(d);
		else
			return sdf.format(new Date());
	}

	public static String getDateinFormat(Date d) {
		// Unlike getDateTime, these formatters use the default locale, so the month abbreviation
		// varies. The result is the month, a space, the two-digit day, a comma, a space and the
		// four-digit year.
		final SimpleDateFormat sdfDate = new SimpleDateFormat("dd");
		final SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM");
		final SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
		
		final String date = sdfDate.format(d);
		final String month = sdfMonth.format(d);
		final String year = sdfYear.format(d);
		return month + " " + date + ", " + year;
	}

}
