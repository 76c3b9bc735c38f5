/*
 * Maps the default Locale to a language directory name. It compares the locale's toString form,
 * such as "en_US" or "fr", against a fixed set of JDK locale constants. The groups are checked in
 * this order: English, French, German, Italian, Japanese, Korean, Taiwanese, Chinese. Any locale
 * not listed, including one with another country code such as "fr_BE", falls back to English.
 */
package com.belrovia.core.util;

import java.util.Locale;

public class LocaleUtil {
    public static final String ENGLISH =  "english";
    public static final String FRENCH =   "french";
    public static final String GERMAN =   "german";
    public static final String ITALIAN =   "italian";
    public static final String JAPANESE = "japanese";
    public static final String KOREAN =      "korean";
    public static final String CHINESE = "chinese";
    public static final String TAIWANESE = "taiwanese";
    public static final String SPANISH = "spanish";
	
	/**
	 * Matching is exact on the full code, so both language and country must match. For example,
	 * "de_AT" matches neither GERMAN ("de") nor GERMANY ("de_DE") and yields english. Taiwan is
	 * checked before Chinese, so "zh_TW" returns taiwanese even though it also equals
	 * Locale.TRADITIONAL_CHINESE.
	 */
	public static String getLanguageDirectoryName() {
	    // Locale codes such as "en_US" are compared with the codes of the locales below.
	    String language = Locale.getDefault().toString();
	
	    /*  English  */
	    if (language.equals(Locale.CANADA.toString()) ||     
	    	language.equals(Locale.ENGLISH.toString()) ||   
	    	language.equals(Locale.UK.toString()) ||      
	    	language.equals(Locale.US.toString()))
	    		return LocaleUtil.ENGLISH;
	    
	    /*  French  */
	    if(language.equals(Locale.CANADA_FRENCH.toString()) || 
	    	language.equals(Locale.FRANCE.toString()) || 	    	
	    	language.equals(Locale.FRENCH.toString()))
	    		return LocaleUtil.FRENCH;
	    
	    /* German */
	    if (language.equals(Locale.GERMAN.toString()) ||      
	    	language.equals(Locale.GERMANY.toString()))
	    		return LocaleUtil.GERMAN;

	    /* Italian */
	    if (language.equals(Locale.ITALIAN.toString()) ||      
	    	language.equals(Locale.ITALY.toString()))
	    		return LocaleUtil.ITALIAN;

	    /* Japanese */  
	    if(language.equals(Locale.JAPAN.toString()) || 		 
	    	language.equals(Locale.JAPANESE.toString()))
	    		return LocaleUtil.JAPANESE;

	    /* Korean */ 
	    if(language.equals(Locale.KOREA.toString()) || 
	    	language.equals(Locale.KOREAN.toString()))
	    		return LocaleUtil.KOREAN;
	    
	    /* Taiwanese */ 
	    if(language.equals(Locale.TAIWAN.toString()))
	    		return LocaleUtil.TAIWANESE;
	    
	    /* Chinese */ 
	    if(language.equals(Locale.CHINA.toString()) ||
	    	language.equals(Locale.CHINESE.toString()) ||
	    	language.equals(Locale.PRC.toString()) ||
	    	language.equals(Locale.SIMPLIFIED_CHINESE.toString()) || 
	    	language.equals(Locale.TRADITIONAL_CHINESE.toString()))
	    		return LocaleUtil.CHINESE;
	    
	    // Reached for every locale that matched none of the groups above.
	    return LocaleUtil.ENGLISH;
	}
}
