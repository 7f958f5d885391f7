/*
 * Keeps five lookup tables for keyboard layouts, each holding exactly 77 entries, so one index
 * reads a layout's three-letter code, charset, optional two-letter code, country code and display
 * name. Nothing here maps between the tables; callers choose the index, and any index below 0 or
 * at 77 or above throws ArrayIndexOutOfBoundsException.
 */
package com.zendezo.slideit;

public final class LanguageTables {

	/**
	 * Three-letter identifiers, one per keyboard layout, so a language with several layouts has
	 * several entries; all 77 are distinct, so a linear search for a code finds at most one index.
	 */
	public static final String[] isoCodes3={"afr","alb","arb","arm","azr","ber","bra","bul","bds","cat",
		"cro","cze","czq","dan","bel","dut","ena","enc","end","enf","eng","enk","enz","esq","est","fin","frb","frc","fre","swi","gal","ger","gra","grq",
		"neo","gre","grn","heb","hnq","hnz","hun","ice","ind","ita","kor","kov","lat","lit","mac","maq","mal","nod","nor","far","per","pol",
		"por","rom","rup","rus","cer","ser","srq","slo","slz","slv","svz","spa","swa","svo","swe","swq","fil","tuf","tur","tuq","ukr"};

	/**
	 * Charset names, one per index; every entry is a Windows code page name such as windows-1252,
	 * in the form accepted by Charset.forName or new String(bytes, charsetName).
	 */
	public final static String[] charsets = new String[]{
		"windows-1252","windows-1250","windows-1256","windows-1256","windows-1254","windows-1251",
		"windows-1252","windows-1251","windows-1251","windows-1252","windows-1250","windows-1250",
		"windows-1250","windows-1252","windows-1252","windows-1252","windows-1252","windows-1252",
		"windows-1252","windows-1252","windows-1252","windows-1252","windows-1252","windows-1257",
		"windows-1257","windows-1252","windows-1252","windows-1252","windows-1252","windows-1252",
		"windows-1252","windows-1252","windows-1252","windows-1252","windows-1252","windows-1253",
		"windows-1252","windows-1255","windows-1250","windows-1250","windows-1250","windows-1252",
		"windows-1252","windows-1252","windows-1252","windows-1252","windows-1257","windows-1257",
		"windows-1251","windows-1250","windows-1252","windows-1252","windows-1252","windows-1256",
		"windows-1256","windows-1250","windows-1252","windows-1250","windows-1251","windows-1251",
		"windows-1251","windows-1250","windows-1250","windows-1250","windows-1250","windows-1250",
		"windows-1250","windows-1252","windows-1252","windows-1252","windows-1252","windows-1252",
		"windows-1252","windows-1254","windows-1254","windows-1254","windows-1251"
	};

	/**
	 * Two-letter codes where one is given; null marks an index without a code, so callers must
	 * null-check, e.g. index 0 yields null while index 2 yields "ar".
	 */
	public static final String[] isoCodes2={null,null,"ar","ar",null,null,"pt","bg","bg","ca",
		"hr","cs","cs","da","nl","nl","en","en","en","en",
		"en","en","en",null,null,"fi","fr","fr","fr","fr",
		null,"de","de","de","de","el",null,"he","hu","hu",
		"hu",null,null,"it","ko","ko","lv","lt",null,null,
		null,"nb","nb",null,null,"pl","pt","ro","ru","ru",
		null,null,null,null,null,null,null,"es",null,"sv",
		"sv","sv",null,"tr","tr","tr","uk"
	};

	/**
	 * Upper-case two-letter country or region codes, one per index; the trailing comments label
	 * groups of entries, and neighbouring entries often repeat a code, e.g. five consecutive "EN"
	 * entries followed by "UK".
	 */
	public final static String[] countryCodes = new String[]{
		"AF",//afr
		"SQ",//alb
		"AR","AR",//arb
		"AZ",//azr
		"BE",//ber
		"BR",//bra
		"BG","BG",//bul
		"CA",//cat
		"HR",//cro
		"CS","CS",//cze
		"DA",//dan
		"NL","NL",//dut
		"EN","EN","EN","EN","EN","UK",//ena-enk
		"EN",//enz
		"ET","ET","FI",//esq-fin
		"FR","FR","FR","FR",//frb-swi
		"GL","DE","DE","DE",//gal-grq
		"DE",//neo
		"EL",//gre
		"KL",//greenlandic
		"HE","HU","HU","HU",//heb-hungarian
		"IS",//icelandic
		"ID","IT",//ind-ita
		"KO","KO",//kor,kov
		"LV",//lat.
		"LT",//lit
		"MK","MK",//mac
		"MS",
		"NO","NO",//nod
		"FA","FA",//far
		"PL",//pol
		"PT",//por
		"RO",//rom
		"RU","RU","SR","SR","SR",//cer,rup,rus,ser,srq
		"SK","SK","SL","SL",//slo,slz,slv,svz
		"ES",//spa
		"SW",//swa
		"SV","SV","SV",
		"TL",//fil
		"TR","TR","TR",
		"UK"
	};

	/**
	 * Human-readable names, mostly an English name with the native name after a dash and the
	 * layout variant in square brackets, e.g. "German [Neo] - Deutsch"; several contain non-Latin
	 * and right-to-left text, so the source file must be compiled with its actual encoding.
	 */
	public static final String[] displayNames={
	"Afrikaans",
	"Albanian - gjuha shqipe",
	"Arabic [Classic] - العربية",
	"Arabic [Mac] - العربية",
	"Azerbaijani - azərbaycan dili",
	"Belarusian - беларуская мова",
	"Brazilian - português brasileiro",
	"Bulgarian [Phonetic] - български език",
	"Bulgarian [BDS] - български език",
	"Catalan - català",
	"Croatian - hrvatski jezik",
	"Czech [QWERTZ] - čeština",
	"Czech [QWERTY] - čeština",
	"Danish - dansk",
	"Dutch [AZERTY] - Nederlands",
	"Dutch [QWERTY] - Nederlands",
	"English [ABC]",
	"English [Colemak]",
	"English [Dvorak]",
	"English [AZERTY]",
	"English [US]",
	"English [UK]",
	"English [QWERTZ]",
	"Estonian [QWERTY] - eesti",
	"Estonian [Classic] - eesti",
	"Finnish - suomi",
	"French [BÉPO] - français",
	"French [QWERTY] - français",
	"French [AZERTY] - français",
	"French [QWERTZ] - français",
	"Galician - galego",
	"German [QWERTZ] - Deutsch",
	"German [AZERTY] - Deutsch",
	"German [QWERTY] - Deutsch",
	"German [Neo] - Deutsch",
	"Greek - ελληνικά",
	"Greenlandic",
	"Hebrew - עברית",
	"Hungarian [QWERTY] - Magyar",
	"Hungarian [QWERTZ] - Magyar",
	"Hungarian [Classic] - Magyar",
	"Icelandic - Íslenska",
	"Indonesian - Bahasa Indonesia",
	"Italian - italiano",
	"Korean - 2-Beolsik - 한국어",
	"Korean - Short vowel - 한국어",
	"Latvian - latviešu valoda",
	"Lithuanian - lietuvių kalba",
	"Macedonian Cyrillic - македонски",
	"Macedonian Latin - македонски",
	"Malay - bahasa Melayu",
	"Norwegian [Dvorak] - Norsk",
	"Norwegian [Classic] - Norsk",
	"Farsi - فارسی",
	"Persian - فارسی",
	"Polish [QWERTY] - język polski",
	"Portuguese - português",
	"Romanian - român",
	"Russian [Phonetic] - русский язык",
	"Russian [Classic] - русский язык",
	"Serbian Cyrillic - српски језик",
	"Serbian Latin [Classic] - српски језик",
	"Serbian Latin [QWERTY] - српски језик",
	"Slovak [QWERTY] - slovenčina",
	"Slovak [QWERTZ]- slovenčina",
	"Slovene [QWERTY] - slovenski jezik",
	"Slovene [QWERTZ] - slovenski jezik",
	"Spanish - español",
	"Swahili - Kiswahili",
	"Swedish [Svorak] - Svenska",
	"Swedish [Classic] - Svenska",
	"Swedish [QWERTY] - Svenska",
	"Tagalog - Wikang Tagalog",
	"Turkish-F - Türkçe",
	"Turkish-Q - Türkçe",
	"Turkish [QWERTY] - Türkçe",
	"Ukrainian - українська мова"
	};

}
