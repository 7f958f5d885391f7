/*
 * Loads a signed license from a properties file in the app's private "license" directory, checks
 * its RSA signature and device binding, and reports the outcome as numeric codes. load opens the
 * file and passes it to readFrom, which fills the data and sign properties, then optionally calls
 * parse to turn the Base64 data into a LicenseInfo. verify compares the parsed device id and then
 * tries the signature against a built-in modulus followed by each entry of a key table.
 * getLicenseType folds those codes into a smaller set. parsedLicense is filled lazily by parse and
 * shared by verify, getDaysRemaining and toString, while writeTo emits the same properties format
 * readFrom reads.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.language.Base64;
import com.zendezo.slideit.language.SlideItUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Properties;

public class License {
	/**
	 * Property names used by both readFrom and writeTo, so the two stay compatible only while
	 * these keys match.
	 */
	private final String dataKey = "data";
	private final String signKey = "sign";
	private final String keyAlgorithm = "RSA";
	private final String signatureAlgorithm = "SHA1withRSA";
	private final int maxAttempts = 4;
	
	/**
	 * state and serverMessage are set only by the five-argument constructor; a License built by
	 * load keeps 0 and null here.
	 */
	private int state = 0;
	private String serverMessage = null;
	/**
	 * Raw Base64 license text and its Base64 signature as read from the file; the signature is
	 * checked over the ASCII bytes of licenseData itself, not its decoded form.
	 */
	private String licenseData = null,  licenseSignature = null;
	private LicenseInfo parsedLicense = null;
	private boolean valid = false;
	
	public License(int state, String serverMessage, String licenseData, String licenseSignature, boolean valid) {
		this.licenseData = licenseData;
		this.serverMessage = serverMessage;
		this.licenseSignature = licenseSignature;
		this.state = state;
		this.valid = valid;
	}
	
	public License() {
	}

	public static License load(Context context) {
		return load(context, true);
	}
	
	/**
	 * Any failure, including a missing license.dat, yields null rather than an exception, so
	 * callers must null-check. With parseLicense false, parsedLicense stays null until verify or
	 * another method parses on demand.
	 */
	public static License load(Context context, boolean parseLicense) {
		FileInputStream in = null;
		try {
			String folder = context.getDir("license", Context.MODE_PRIVATE).getPath();
	        String path = folder + "/license.dat";
	        in = new FileInputStream(path);
			
	        final License li = new License();
			// readFrom swallows its own errors, so a malformed file still returns a License whose
			// data or signature may be null, which verify later reports as 356.
			li.readFrom(in);
				
			if (parseLicense) {
				li.parse();
			}
			return li;
		}
		catch (Exception e) {
			return null;
		} finally {
			if (in!=null) {
				try {in.close(); } catch(Exception e) {}
			}
		}
	}
	
	/**
	 * Returns null for a missing table or an out-of-range index; buildPublicKeySpec then falls
	 * back to the built-in key.
	 */
	private String getKeyAt(int index) {
		String keys[] = getKeyTable();
		if (keys!=null && index>=0 && index<keys.length) {
			return keys[index];
		}
		return null;
	}
	
	/**
	 * Builds an RSA public key spec from a Base64 modulus and a fixed Base64 exponent, both read
	 * as unsigned big-endian numbers. Only the first branch can be taken, because its two literals
	 * are identical, so the built-in modulus is always the one it assigns.
	 */
	private RSAPublicKeySpec buildPublicKeySpec(boolean useAlternate, String alternate) {
		String key = "e4022JlridcLpXMSajzuSCPcGw9GuYlExSLy1H5MAKzTP4cpfNac5aNfJZFtSigHfmbNnurYuhnSc/KgtJVFbOu5uxnF0X58tzITQogcqoLm5h9fafG5GbZVFocvFvWkBNkszYd4IqikpaVLBx3yiIn+BvVOwK/oSoRJDpCqr48=";
		
		// 0
		if ("demomarket".equals("demomarket")) {
			key = "W34RLbL1N3lymWaqqbjr8DbLjLA0JxNobQ8YmrVH5GqCd86J1kOWF+x8F//NWE9+61LAmOko+/mbmY3oIjCwDFBK2xBPYY/ZeYFGpXKzr0enQ54fc40RT1ABNe1SUnJx2viQc8WrvI9VWnp0LvdNvsTFVJqo52QjlGjAhj1rvVk=";
		}
		// 1
		else if ("demomarket".equals("shareware")) {
			key = "h7TOXzv9o8OLh8r/b/xZCLkpWLVJ950K6sEFrYjDDHGm7wxQZCEi/swnzR/t1VdqZi14EuYx9XvwYIOxoXPpLBKs5ahefGg8qnKx1GlhzAiGhHd+5PY3hGrK6eN2rm7mJoOVu+GNahuL4X2WTN2cXr3u3T7xPaAdskCvky+Am3M=";
		}
		// 2
		else if ("demomarket".equals("StoreOne")) {
			key = "2/bOQ5na7MlpB3DyjXG3tj1Pbg5J3P+zQqatWFTEtRHXOq04zIdtiYTpqfvdZhL8iaXksPXOFvbClmDjsL8ZsKzC8iV5w5kkQZ96Duk7NqaYmJoBAfWysnV4+aWU+FNd35XGZ7WRV6vL7MzVitsv4C+yxBF5cBeegEEWpA3hddc=";
		}
		// 3
		else if ("demomarket".equals("VendorTwo")) {
			key = "hg87rC7V/3J+LZOCz/MVo5TVWJaIq9FdVUvQ/vtr8+4laHy+Lz8X42YZXrfILfN7KrJiHWaInlPNxX5HITrkrQ4xtYkArQHmCRLkpMv7mmaqzwQZDlWqYKXGchZdfbEl3afEfgD37XpLfaUtz0ZsyWVgABF796W/DN1srDBoin8=";
		}
		// 4
		else if ("demomarket".equals("vendorthree")) {
			key = "nWndzA2vuzgWx00yCzJK7449JjITAq1no0i6hZdKlUNonJSy/DuqL4g3HwfFdTD8pnl1hy63ixhecSOtnPZ6cC6YGzLg54CE4qPrtFCMr3dtY106G4eNIgYVtxzDy6nZZ2Lp/9hqU3w99p5XY8rBmGT59nt6UQAVk7H7WQ3JLm8=";
		}
		// 5
		else if ("demomarket".equals("vendorfour")) {
			key = "mi9m0LiVfW6pJiY2PLFIosYEMYStN7GrFmJuPYz3Y62ETAigwv928yfAF4VYPX/urZ67aFR3z+yXNIJAvvUpjb3EymOCrLdw6tihjvL2pIqNh4ecHpZTBpNmpE1wqI9l6KAO4ADffLtHV32yLF525vc8+8ORZyk/PBqtyzMsuL8=";
		}
		// 6
		else if ("demomarket".equals("carrier_five")) {
			key = "kv0xBeaiEvQFj2o7Ggo/uR2SeTJT/JEHLJa0ixnOvUPZGFXzGumxbsBvj4lq08+v0a4+cR9j93G6iPkpRkstz+gtu0wVc60Aalrucs+oFELjV0urj2Q4p6afnvsdEewx1nQsUbUpV9rJsJvjxYsAHNAf1PNbFnR63LHv18trZ50=";
		}
		// 7
		else if ("demomarket".equals("StoreSix")) {
			key = "eokwK4kUlQL9OtToaIx4ICkgd8NimmP/S/3XzsA60VngZ9MMUvCbBqdPovi6W8G86QbXLJPa47udeYzAy5+YmF4pkNzJIgObEGQ3w/2bKTbg+ZwzijIG4cGI5B9Z4McliS+oxuY1rrlzSntACYvKSQqaHe21A9WtZgCHdTUUOKc=";
		}
		
		// The alternate modulus is used only when requested and non-empty; otherwise the built-in
		// one is used, so a null alternate simply repeats the first attempt.
		String signedKey = useAlternate ? (TextUtils.isEmpty(alternate) ? key : alternate) : key;
		byte[] keyBytes = Base64.decode(signedKey, 0);
		byte[] exponentBytes = Base64.decode("EQ==", 0);

		BigInteger modulus = new BigInteger(1, keyBytes);
		BigInteger exponent = new BigInteger(1, exponentBytes);
		RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
		
		return spec;
	}
	
	
	public static boolean exists2(Context context) {
		boolean e = false;
		try {
			String folder = context.getDir("license", Context.MODE_PRIVATE).getPath();
	        String path = folder + "/license.dat";
	        e = new File(path).exists();
		} catch(Exception e2) {
			e = false;
		}
		return e;
	}
	
	public static void delete2(Context context) {
		try {
			if (exists2(context)) {
				String folder = context.getDir("license", Context.MODE_PRIVATE).getPath();
		        String path = folder + "/license.dat";
		        new File(path).delete();
			}
		} catch(Exception e2) {
			//** do nothing
		}
	}
	
	/**
	 * Maps verify codes to a coarser type: 7 or 10 give 1, 8 or 9 give 2, 358 gives 15, 359 gives
	 * 16, 355 gives 17. A missing file, a failed load and the codes 356, 357 and 363 all leave 0.
	 */
	public static int getLicenseType(Context context) {
		int licenseType = 0;
		try {
			if (exists2(context)) {
				License license = load(context);
				if (license!=null) {
					int verifyResult = license.verifyForDevice(context);
					
	    			if (verifyResult == 7 ||
	    					verifyResult == 10) {
	    				licenseType = 1;
	    			} else if (verifyResult == 8 ||
	    					verifyResult == 9) {
	    				licenseType = 2;
	    			} else if (verifyResult == 358) {
	    				licenseType = 15;
	    			} else if (verifyResult == 359) {
	    				licenseType = 16;
	    			} else if (verifyResult == 355) {
	    				licenseType = 17;
	    			}

				}
			}
		}
		catch(Exception e) {
		}
		return licenseType;
	}
	
	/**
	 * Only the first branch can match, for the same reason as in buildPublicKeySpec, so the table
	 * returned always has nine entries and verify makes ten signature attempts.
	 */
	private String[] getKeyTable() {
		// 0
		if ("demomarket".equals("demomarket")) {
			return new String[] {
					"oHCvf/wUHEhrRoW0y+XyhCaYw4fyvYvfpdI90PgEPZDYNrR4Yjh5Rv55r5PQc06B2eu5xVd1OFtqFp4aFKJu+JLotDAD2dan5Yjcf8LTwPcCAZSFGmM5bbW4FhWa3tBUDcSn55UoCclZJrbtcnOHXgEd1aoo4mHexvTC08LrrSM=",
					"guX/jiw8jv1KTV6J36qqGUgb8VwV1XC9+YEFx1aKUhdcouUpWCOzd626r02kQxHhS3xDU2WXMhn4I5QCpGu41YXQ9dc1iLYR1qZArrj7Mx+mt7rwh0uzfg237OdN0IjDbZLGwZ5eMmcCiKPGaJZKbdT9sf4WEZ38u3yH8rCsy8M=",
					"Vex2eevqoDQTta0jmXDqpc/Ae9J4RCUk9+hkLKNl2N8YAj/rwUtpbhaIrZgGX81W0onXR6lesX3StOOvz7V48flJU2dFd4RsP62g80trRHIB3BkGB/gf4JiB16gM6nZtT+OcWkpAYSGgr0rsk1ympjORx+Q/C1J77CZaA8onxQM=",
					"yRH6j598XlnCE+MQK8UJOhiQxlIouwFXijmbH5yIPMqoTcGuQg1d68NuRqJHZAUiEryl5q7gAN5NCnQXtIkDOTjIRujInulqtygdCdEr3JRju44+By/jo3BqYVW0d+OE10IxGIrK+bRhLZEuB9ZsrsnGHRAtq47LmrCNhqaQKBU=",
					"oDYLbFG1+OzrqGbM0i+Y1E8m5Mg30cwf1LZZ4qkNqHmVGsmsLXV0iC3xQbWwdSSI/wPxrvave4uALjFwOzKXxU8T7Pp6yLfBSgxaTHRiYwqH4KzmBtVzqzYibynuaCdt0Lbg6OHIo80jzBH2HD4VRN09WImokBYTMs9vcldMO28=",
					"k+lEu7ff5ZhhFRMJ41CeC0LZHrOopLeJyNLv0X1lt36G0ypS/sCUbz+1MYtyfUfgATrqTYD27IRnu2W1wApPhPRr87auWOJDWPdupgR5h48PxPrd89rKNdxqe82eqK+8ddUel1gamzGT7F2Ipiwp4wKRYhd9fHu6mAPU3QbIA50=",
					"q/7DuPmQc+RYR1NGX0o/AaGL++0gheQTJe3na3PLkj7BN7RobfUmsE2MPwosSmTWrfyiLwcFiozyHpSsi+xFY0U7z29CKqlafe+1z5UpUQpOrSGYgTB10qWaukMwMtTM9rMI4/kA7J6oqSQ4F1hbXChhcr7x7PRtAcmbCYZYAzs=",
					"iVgR3W21LsmUarUzNBuwbhmn3aJMaGne04uYFwQekiYcEz9RjYuzU6NlGMU5nFl2M51uQwVOJTGvRagVxWAZfbtU41WCO1UBtx9SXqYuXTS1wWlggQ5TqyQcb4QrDoWtve7oHyFfLl5x5pRGNFFVO7Y8XiFuL3ZqNOhmuC4Rsg8=",
					"VLjzNwCYNuMxeywQ88GTZ3mvHzX2wm6r3R6roBJuzu3kKGt78zBha80ZbcBZzTdXvFDXBFv2SKdtrvkP5adD2dNLnbGYmTJ54M+vS12qa6iErQ+85uMyvSmulI77G9QkTQkKqmGE71Wc9e18J9uGTjoTk+hWOlPqrmW0/nlv6uE="
					};
		}
		
		// 1
		if ("demomarket".equals("shareware")) {
			return new String[] {
					"u9y98P1MIt1S5c0gIynVWEQjNNdEA9cckyKdSiB3H4IOFAPDzdgExWEcS1ZwZf0LGguj9KbjAXyL8QC48yXlGXhLgiXar1o9wDekp6JVMkVIdyKFxj13LnaYAIGXAoYVKTU9FDiIGSS0KcPif4oBNHxE2dBTon5+OCVwp9n008U=",
					"oc6PRYcF+9DTFvLf1tYs6ZqEZX4nVzp0sCy5LlpZwsjghHsZ0GyV8sq8aJtYiLK5abEAuC5sTg2F6yahWofDakKgpzL5VoqX0Dl7Q9Jsd+OAQoaUHth/SkoYfrpl5E1coo5q+aD6XZMK/Yy5JFaaQ7/+CzpDYJxND/mHNo07yfE=",
					"rWC2M/i2423ONsyNn51xRdmKjC/5aptCRLvZRFafSdaDs6pgAXa64EeZFbta7DfKgf61kRDPBrPSqIHg1iZWV148CyXc4FGDPQsGqrOQcYTXlZK5T89s+7seSxHpVgiXqwY0vaqusv8fSkPvjLxFohk2Lp99jB1o+6H8ryWkK88=",
					"e4022JlridcLpXMSajzuSCPcGw9GuYlExSLy1H5MAKzTP4cpfNac5aNfJZFtSigHfmbNnurYuhnSc/KgtJVFbOu5uxnF0X58tzITQogcqoLm5h9fafG5GbZVFocvFvWkBNkszYd4IqikpaVLBx3yiIn+BvVOwK/oSoRJDpCqr48=",
					"YlO+lgSWbi1lYhlG2nxdZKiIR+tU91/wE0gXPwHCtnuGfqZ8b+utfxiURhJ02jhAGU3y4FClcDR/l1jPE/bL+9p9fWUVv11yPeLLu0TOmTE7bfm6D2fqP5hqt1Jk0sukAB69e41RGctGJ2qpcxuRLlWgTXPeDpx17QjkLXs3T8k=",
					"jxXQr7TlFgIiFXv5fklrccPCv3g+UXqGta2UrCI/IxAOElGgjmuJjGX4x0BFyA74FHSqzyt1LR2LoIgTwL5CL2zvlZYoVCqH4Ce/fYJplG7KSA93YGKN21S/7xyqw8oYORz/75AC9g9Bu0UQXGU8uAA+xx2Zmfg07RxPEGEimIE=",
					"a56nqpufuAkYPrL6WbSQXGmukPsMMTvoWTb5YsG2fYGxm9gIZOZPg7AYJjwdY3LcssmYVa75CDCds5rWocFi1E4lxLL/0Vcg2oNn2l0RELdEtHl44nSibvllWjq23g/LD41ibO8EwcczL1RvzDpfkQgJPKwZ399KOymXxJAouEs=",
					"hCBKpeMkTL7OECj9qHx+6Nr5LaYEFumynQeMLWV9h6+6jAUkoqcQCsvRLnTH6BBD3JSHE953/64ID6710pknEtSSAKmfT8uCU62zQLOs0qJNgHr0w0D4u9TeWde1dh+jSqUvn04HQ0SBQcct0V9O+xjTuBEX82+Lbj/n1nQa3mU=",
					"lmX29zV8CjEB6AzupbYQIZeFQiyfeZ699E7/wAj5FVZVWvl4nTXPkFN8xSNJRHVPsVdjp0qrAPj6wwyXz7MkvKCNfxtQ8QkeuoPDum8e9gX4RFz7m5xoP6drBLh6Spz2/Zml7ZjF6ZTJgB9ZRq6yDvAUCc/xONl2vjv52JUbu38="
					};
		}
		
		// 2
		if ("demomarket".equals("StoreOne")) {
			return new String[] {
					"XSc79NukQ4BpOS5ouoBt44mNIrfxcRvcxmI+oS+nDZY9xg32/tN2zTs7SF7WTMWvWa47S2/9J1QB6T9lqyYgDZuDcUCR/r3Ga1JsXU/lZPRDIefYmL9Km6gUWL2+ow6rmQNejmwB5W5ARN/q12QTc2k20pZmcezSGuvPEdXPdFk=",
					"sWGYIoiahqoNcSDG/0Mppslqg6hydXfX+3/OkjLbVDW1FXY1ptUa/y4J7TODmT+/n+p32Ij6/A3FaEwZsSS0WJBpQRfR/Q4Ru1UseBbp0dTpwF+IiK9Jlmb84NH4fsuiAbiSylpP6XXX9m39IEmhVs5uP3Dc4dpbjzRjzDyLVSU="
					};
		}
		
		// 3
		if ("demomarket".equals("VendorTwo")) {
			return new String[] {
					"rCumDB+YY1E5rKEUR52xkQapyw0mEnm+Ls64uzvBqq0NNnpGjxo1YezBT3sqv0O5zzbTXQoAmpFJ/8zyZ5X9b3zz68I9RU3RwD3Obfp06sbsv97atOwAW2OgPDjSwTD4B+/xY4SsWczHREevyYqFQEylbZ9asZpGwflSsMCmGac=",
					"UjAs5JWqeN/SHLLHUNCUFCqL1YpFyeoqI/yxwmMyjtmE0LQIkiEmzh4j3v7diBCg28+q1FqNW/1iaWT9lE0KOTtZv3dg0+wZHDa/jNlElhTKK30QlcH9pFHhN2s91FxfktrxYX9a5F0xW/88Nxj3Xg6Md7KjMTigFJpexqn3ric="
					};
		}
		
		// 4
		if ("demomarket".equals("vendorthree")) {
			return new String[] {
					"gpWMhmF3UFXWc2bQCGS9s1cvhA3YMfIVDnaZnbhO1VMhsu8vIYH5lpExQfAtx+sdvskYLF0LfsXUbtqsm0/X7zXHHdPGKDZuVodCIVA2sWiY1HZ3sKRAXriqH8Can8jVtw5TpbE8LgK0+i5q7k7Xwb1yNV1g0ax5CPzTD3dG2gU="
					};
		}
		
		return null;
	}
	
	/**
	 * Defaults to checking the key table as well as the built-in key.
	 */
	public int verify(String androidId2) {
		return verify(androidId2, true);
	}
		
	/**
	 * Result codes: 7/10 full license, 8/9 demo license (the second value when
	 * an alternate key matched), 355 key or verification error, 356 no license
	 * data, 357 mismatched device id, 358 unknown license type, 359 invalid
	 * signature, 363 empty device id.
	 */
	public synchronized int verify(String androidId2, boolean checkSignature) {
		
		// Both parts must be present before anything is parsed or decoded.
		if (TextUtils.isEmpty(licenseData) || TextUtils.isEmpty(licenseSignature)) {
			return 356;
		}
		
		try {
			if (parsedLicense==null) {
				parse();
			}
		} catch(Exception e) {
			return 355;
		}
			
		// parse logs and swallows its own failures, so a bad payload shows up here as a still-null
		// record and yields 356.
		if (parsedLicense==null) {
			return 356;
		}

		//check device id
		if (TextUtils.isEmpty(androidId2)) {
			return 363;
		}
		else if (!androidId2.equalsIgnoreCase(parsedLicense.getDeviceId())) {
			return 357;
		}
			
		byte[] dataBytes = null;
		
		try {
			dataBytes = licenseData.getBytes("US-ASCII");
		}
		catch(Exception e) {
			// Falls back to the platform charset only if US-ASCII is unavailable; for Base64 text
			// both give the same bytes.
			dataBytes = licenseData.getBytes();
		}
		
		PublicKey key = null;
		
		byte[] signatureBytes = null;
		try {
			signatureBytes = Base64.decode(licenseSignature, 0);
		}
		catch(Exception e) {
			return 355;
		}
		
		// the first attempt uses the built-in key, later ones the key table
		String[] keyTable = checkSignature ? getKeyTable() : null;
		// Index 0 uses the built-in key and index i uses table entry i-1. With the nine-entry
		// table, tries is 10; with checkSignature false or no table, only the built-in key is
		// tried once.
		int tries = keyTable==null ? 1  : (keyTable.length + 1);
		
		String alternate = null;			
		
		// Holds the outcome of the most recent failed attempt, so the return after the loop
		// reflects the last key tried: 355 if that key could not be built or verification threw,
		// 359 if it simply did not match.
		int parseState = 359;

		for (int index = 0; index < tries; index ++) {

			boolean useAlternate = index==0 ? false : true;
			
			if (useAlternate) {
				alternate = getKeyAt(index-1);
			}
			
            try {
            	key = KeyFactory.getInstance(keyAlgorithm).generatePublic(buildPublicKeySpec(useAlternate, alternate));
            }
            catch(Exception e2) {
            	parseState = 355;
            	continue;
            }

			try {
				Signature sig = Signature.getInstance(signatureAlgorithm);
				sig.initVerify(key);
		        sig.update(dataBytes);
				String licenseType = parsedLicense.getType();
				// A signature match ends the loop immediately; the type decides the code, with the
				// alternate variant (10 or 9) reported when a table key matched rather than the
				// built-in one.
				if (sig.verify(signatureBytes)) {
					if (TextUtils.isEmpty(licenseType)) {
						return 358;
					}
					
					if ("TYPE_FULL".equalsIgnoreCase(licenseType)) {
						return useAlternate ? 10 : 7;
					} 
					else if ("TYPE_DEMO".equalsIgnoreCase(licenseType)) {
						return useAlternate ? 9 : 8;
					} 
					else {
						return 358;
					}
					
				} 
				else {
					parseState = 359;
					continue;
				}
			}
			catch(Exception e) {
				parseState = 355;
			}
			
		}
		
		return parseState;

	}
	
	/**
	 * Decodes licenseData from Base64 and hands the bytes to LicenseResponseParser. On failure the
	 * error is logged and parsedLicense keeps its previous value.
	 */
	public void parse() {
		if (!TextUtils.isEmpty(licenseData)) {
			ByteArrayInputStream in = null;
			try {
				parsedLicense = new LicenseResponseParser().parseBytes(Base64.decode(licenseData, 0));
			} 
			catch (Exception e) {
				Log.e("L", "Failed PLD " + e.getMessage());
			} 
			finally {
				if (in!=null) {
					try {in.close(); } catch(Exception e) {}
				}
			}
		}
	}
	
	/**
	 * Loads Java properties from the stream without closing it; the caller owns the stream.
	 * Missing keys leave the fields null.
	 */
	public void readFrom(InputStream in) {
		Properties p = null;
		try {
			p = new Properties();
			p.load(in);
			
			licenseData = p.getProperty(dataKey);
			licenseSignature = p.getProperty(signKey);
			
		} catch(IOException e1) {
		} catch (Exception e) {
		}
	}
	

	/**
	 * Both fields must be non-null, because Properties rejects null values and these calls sit
	 * outside the try. Returns true only if store completes; the stream is left open for the
	 * caller.
	 */
	public boolean writeTo(OutputStream out) {
		boolean result = false;
		Properties p = new Properties();
		p.setProperty(dataKey, licenseData);
		p.setProperty(signKey, licenseSignature);

		try {
			p.store(out, "" /* file header comment */);
			result = true;
		} catch (IOException e) {
		} catch (Exception e2) {
		}
		return result;
	}
	
	public int getState() {
		return state;
	}

	public String getServerMessage() {
		return serverMessage;
	}
	
	/**
	 * Verifies with the signature check on, using the device id computed for this context.
	 */
	public int verifyForDevice(Context context) {
		return verify(SlideItUtil.getUniqueDeviceId(context));
	}

	public LicenseInfo getParsedLicense() {
		return parsedLicense;
	}
	
	/**
	 * Returns whole days until expiry, rounded down, but at least 1 while not yet expired. For
	 * example, 36 hours left gives 129,600,000 / 86,400,000 = 1, and 10 hours left gives 0, which
	 * is raised to 1. A past expiry stays 0. Any exception, such as parse leaving parsedLicense
	 * null, gives -1.
	 */
	public int getDaysRemaining() {
		int days = 0;
		try {
			long currentTime = System.currentTimeMillis();
			
			if (parsedLicense==null) {
				parse();
			}
			
			long expiredTime = parsedLicense.getExpirationTime();
			
			if (expiredTime>=currentTime) {
				days = (int)((expiredTime - currentTime)/(24*60*60*1000));
				if (days==0) {
					days = 1;
				} else if (days<0) {
					days = 0;
				}
			}
				
		} catch(Exception e) {
			Log.e("L", "Failed NDE " + e.getMessage());
			days = -1;
		}
		return days;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("License ").append("\n");
		if (!TextUtils.isEmpty(licenseData)) {
			// Decodes the payload with the platform charset for display only; a non-Base64 value
			// would make the decode fail here.
			sb.append("licenseDataEncode= ").append(new String(Base64.decode(licenseData, 0))).append("\n");
		}
		// toString parses on demand, so calling it can fill parsedLicense as a side effect.
		if (parsedLicense==null) {
			parse();
		}
		if (parsedLicense!=null) {
			sb.append(parsedLicense.toString()).append("\n");
		}
		sb.append("licenseSignature= ").append(licenseSignature).append("\n");
		sb.append("serverMessage= ").append(serverMessage).append("\n");
		return sb.toString();
	}

}
