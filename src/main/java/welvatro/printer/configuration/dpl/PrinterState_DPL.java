/*
 * Sends a subclass's query over a connection, waits, reads the reply and passes it to the
 * inherited update, which calls the querySettings override here to split the reply into named
 * parameters. Parsing starts after m_QueryResponseHeader and follows one of three shapes: a single
 * value without identifiers, a reply listed by module, or semicolon-separated segments whose names
 * are cut from the front. Depending on m_QueryDataType, segments with unregistered names may be
 * unwrapped into ':'-separated name,value pairs. The wireless case also records the WiFi module
 * type in m_moduleType.
 */
package welvatro.printer.configuration.dpl;

import welvatro.connection.ConnectionBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Abstract class that includes a variety of methods to query printer state.
 * 
 */
public abstract class PrinterState_DPL extends PrinterData_DPL {

	/**
	 * Queries printer to obtain the current state and options via a connection to
	 * the printer.
	 * 
	 * @param connection     ConnectionBase
	 * @param readTimeoutInMSec int read timeout in milliseconds
	 * @throws Exception
	 */
	public void queryPrinter(ConnectionBase connection, int readTimeoutInMSec) throws Exception {
		update(connection, readTimeoutInMSec);
	}

	/**
	 * Updates the in-memory information about the printer state and options, by
	 * reading from the printer. This is equivalent to queryPrinter.
	 * 
	 * @param conn              ConnectionBase
	 * @param readTimeoutInMSec int
	 * @throws Exception
	 */
	public void update(ConnectionBase conn, int readTimeoutInMSec) throws Exception {
		// Clearing first keeps bytes left from an earlier exchange from being parsed as part of
		// this reply.
		conn.clearReadBuffer();
		conn.write(this.getQuery());
		// The fixed pause gives the printer time to answer before reading begins, so each call
		// takes at least 800 ms on top of any read time.
		long duration = 800; // millisecond
		Thread.sleep(duration);
		String response = conn.read("", readTimeoutInMSec);
		// Replaces both parameter maps with the parsed reply, or throws IllegalStateException on a
		// duplicate name and leaves them unchanged.
		update(response);
	}

	@Override
	protected HashMap<String, NameValue> querySettings(String printerResponse) throws IllegalStateException {

		HashMap<String, NameValue> map = new HashMap<String, NameValue>();

		// A reply without the header yields an empty map, which makes getValid false after update.
		int startIndex = printerResponse.indexOf(m_QueryResponseHeader);
		if (startIndex == -1)
			return map;
		printerResponse = printerResponse.substring(startIndex + m_QueryResponseHeader.length());
		if (m_Names.containsKey("")) // Response is a single value without identifiers
		{
			// The whole remainder after the header, untrimmed, becomes the value of this single
			// entry.
			map.put("", new NameValue("", printerResponse));
			return map;
		}

		if (m_Query.equals("")) // Special case: response is listed by module
		{
			startIndex = printerResponse.indexOf("Module: ");
			if (startIndex == -1)
				return map;
			// 8 is the length of "Module: ", so the text now begins right after the first module
			// marker.
			printerResponse = printerResponse.substring(startIndex + 8);
			startIndex = printerResponse.indexOf("INTERNAL FONTS:" + "\r");
			if (startIndex == -1)
				return map;
			// The font section is cut off before splitting and appended as the last element, so it
			// becomes its own entry.
			String internalFonts = printerResponse.substring(startIndex);
			printerResponse = printerResponse.substring(0, startIndex);
			List<String> modules = new ArrayList<String>(Arrays.asList(printerResponse.split("Module: ")));
			modules.add(internalFonts);
			for (String module : modules) {
				startIndex = module.indexOf("INTERNAL FONTS:" + "\r");
				String parameterName;
				String parameterValue;
				if (startIndex != -1) {
					parameterName = "Internal Fonts";
					// 15 is the length of "INTERNAL FONTS:", and one more skips the carriage
					// return.
					parameterValue = module.substring(startIndex + 15 + 1);
				} else {
					// Other modules are named by their first character, and the value starts at
					// index 2, skipping one separator; a module text shorter than two characters
					// makes substring throw.
					parameterName = module.substring(0, 1);
					parameterValue = module.substring(2);
				}

				if (map.containsKey(parameterName)) {
					String error = "Duplicate parameter '" + parameterName + "' found in query '" + m_Query + "': "
							+ printerResponse;
					throw new IllegalStateException(error);
				}
				// Unregistered module names are dropped here, unlike in the base class parser,
				// which keeps them.
				if (m_Names.containsKey(parameterName))
					map.put(parameterName, new NameValue(parameterName, parameterValue));
			}
			return map;
		}

		printerResponse = printerResponse.trim().replaceAll("", "");
		// Each ';'-separated segment is one parameter; the tests below pick the name length, which
		// is four, three, a fixed seven characters after spaces are removed, or two when none of
		// the listed markers appear.
		List<String> list = new ArrayList<String>(Arrays.asList(printerResponse.split(";")));
		for (String segment : list) {
			String parameterName;
			String parameterValue;
			if ((segment.indexOf("") != -1) && (segment.indexOf("") == 0)) {
				parameterName = segment.substring(0, 3 + 1);
				parameterValue = segment.substring(3 + 1);
			} else if (segment.indexOf("") != -1) {
				parameterName = segment.substring(0, 3);
				parameterValue = segment.substring(3);
			} else if (segment.indexOf("") != -1) {
				if (segment.indexOf("") != -1) {
					segment = segment.replace(" ", "");
					// After spaces are removed, the first 7 characters form the name and the value
					// starts at index 9, skipping two characters.
					parameterName = segment.substring(0, 7);
					parameterValue = segment.substring(9);
				} else {
					parameterName = segment.substring(segment.indexOf(""), segment.indexOf("") + 3);
					parameterValue = segment.substring(segment.indexOf("") + 4 + 1);
				}
			} else if ((segment.indexOf("") == -1) && (segment.indexOf("") == -1)
					&& (segment.indexOf("") == -1) && (segment.indexOf("") == -1)
					&& (segment.indexOf("") == -1) && (segment.indexOf("GMT") == -1)
					&& (segment.indexOf("") == -1) && (segment.indexOf("") == -1)) {
				parameterName = segment.substring(0, 2);
				parameterValue = segment.substring(2);
			} else {
				parameterName = segment.substring(0, 3);
				parameterValue = segment.substring(3);
			}

			// A name seen twice among the segments aborts the parse, and the error quotes the
			// already trimmed response.
			if (map.containsKey(parameterName)) {
				String error = "Duplicate parameter '" + parameterName + "' found in query '" + m_Query + "': "
						+ printerResponse;
				throw new IllegalStateException(error);
			}

			// Registered names keep their raw value; unregistered ones are unwrapped from brackets
			// below and may hold nested pairs.
			if (m_Names.containsKey(parameterName)) {
				map.put(parameterName, new NameValue(parameterName, parameterValue));
			} else
			{
				// Example: "X[a,1:b,2]" becomes "a,1:b,2", because only the first '[' and the last
				// ']' are removed and any inner brackets stay.
				int prefatoryBracketIndex = parameterValue.indexOf("[");
				if ((parameterValue.length() != 0) && (prefatoryBracketIndex != -1))
					parameterValue = parameterValue.substring(prefatoryBracketIndex + 1);
				int terminatingBracketIndex = parameterValue.lastIndexOf("]");
				if (terminatingBracketIndex != -1) {
					parameterValue = parameterValue.substring(0, terminatingBracketIndex);
				}

				// Need more parsing?
				if (((parameterName.equals("")) && (m_QueryDataType == QueryDataType.AvalancheEnabler))
						|| ((parameterName.equals("")) && (m_QueryDataType == QueryDataType.AutoUpdate))
						|| ((parameterName.equals("") && (m_QueryDataType == QueryDataType.Bluetooth)))) {
					// The value holds name,value pairs separated by ':'
					List<String> subList = new ArrayList<String>(Arrays.asList(parameterValue.split(":")));
					// Each non-empty piece must contain a comma, or substring(0, -1) throws. For
					// example "a,1" gives name "a" and value "1". Only registered sub-names are
					// stored, but a sub-name already in the map still aborts the parse.
					for (String subSegment : subList) {
						if (subSegment.equals(""))
							continue;
						int commaIndex = subSegment.indexOf(",");
						String subParameterName = subSegment.substring(0, commaIndex);
						String subParameterValue = subSegment.substring(commaIndex + 1);

						if (map.containsKey(subParameterName)) {
							String error = "Duplicate parameter '" + subParameterName + "' found in query '" + m_Query
									+ "': " + printerResponse;
							throw new IllegalStateException(error);
						}

						if (m_Names.containsKey(subParameterName)) {
							map.put(subParameterName, new NameValue(subParameterName, subParameterValue));
						}
					}
				} else if (parameterName.equals("")) {
					if (m_QueryDataType == QueryDataType.NetworkGeneral) {
						// Get rid of the optional first part of an enclosure string
						prefatoryBracketIndex = parameterValue.indexOf("");
						if ((parameterValue.length() != 0) && (prefatoryBracketIndex != -1)) {
							parameterValue = parameterValue.substring(prefatoryBracketIndex + 2);
						}

						// Get rid of the optional terminating part of an enclosure string
						terminatingBracketIndex = parameterValue.indexOf("");
						if (terminatingBracketIndex != -1) {
							parameterValue = parameterValue.substring(0, terminatingBracketIndex);
						} else {
							terminatingBracketIndex = parameterValue.indexOf("]WIFI");
							if (terminatingBracketIndex != -1) {
								parameterValue = parameterValue.substring(0, terminatingBracketIndex);
							}
						}
					}

					else if (m_QueryDataType == QueryDataType.NetworkEthernet) {
						// Get rid of the optional first part of an enclosure string
						prefatoryBracketIndex = parameterValue.indexOf("");
						if ((parameterValue.length() != 0) && (prefatoryBracketIndex != -1)) {
							parameterValue = parameterValue.substring(prefatoryBracketIndex + 3);
						}

						// Get rid of the optional terminating part of an enclosure string
						terminatingBracketIndex = parameterValue.indexOf("]");
						if (terminatingBracketIndex != -1) {
							parameterValue = parameterValue.substring(0, terminatingBracketIndex);
						}
					}

					else if (m_QueryDataType == QueryDataType.NetworkWireless) {
						// Get rid of the optional first part of an enclosure string (e.g. "WIFI[SV1[")
						String wifiModuleTypeString = "WIFI[G[";
						// Markers are tried in this fixed order, and the first one found sets
						// m_moduleType and cuts everything up to its end; if none is found, the
						// value stays as it is and m_moduleType keeps its previous value.
						if (parameterValue.indexOf(wifiModuleTypeString) != -1) {
							wifiModuleTypeString = "WIFI[G[";
							terminatingBracketIndex = parameterValue.indexOf(wifiModuleTypeString);
							m_moduleType = WiFiModuleTypeValue.General;
						} else if (parameterValue.indexOf(wifiModuleTypeString = "WIFI[DO1[") != -1) {
							terminatingBracketIndex = parameterValue.indexOf(wifiModuleTypeString);
							m_moduleType = WiFiModuleTypeValue.DO1;
						} else if (parameterValue.indexOf(wifiModuleTypeString = "WIFI[SV1[") != -1) {
							terminatingBracketIndex = parameterValue.indexOf(wifiModuleTypeString);
							m_moduleType = WiFiModuleTypeValue.Silex;
						} else if (parameterValue.indexOf(wifiModuleTypeString = "WIFI[DV1[") != -1) {
							terminatingBracketIndex = parameterValue.indexOf(wifiModuleTypeString);
							m_moduleType = WiFiModuleTypeValue.DPAC1;
						} else if (parameterValue.indexOf(wifiModuleTypeString = "WIFI[DV2[") != -1) {
							terminatingBracketIndex = parameterValue.indexOf(wifiModuleTypeString);
							m_moduleType = WiFiModuleTypeValue.DPAC2;
						} else {
							wifiModuleTypeString = "";
							terminatingBracketIndex = -1;
						}

						if ((parameterValue.length() != 0) && (terminatingBracketIndex != -1)) {
							parameterValue = parameterValue
									.substring(terminatingBracketIndex + wifiModuleTypeString.length());
						}

						// Get rid of the optional terminating part of an enclosure string
						terminatingBracketIndex = parameterValue.indexOf("]");
						if (terminatingBracketIndex != -1) {
							parameterValue = parameterValue.substring(0, terminatingBracketIndex);
						}
					}

					// All three network types then split the value on ':' with the same comma rule
					// and duplicate check as the pair unpacking above.
					if ((m_QueryDataType == QueryDataType.NetworkEthernet)
							|| (m_QueryDataType == QueryDataType.NetworkGeneral)
							|| (m_QueryDataType == QueryDataType.NetworkWireless)) {
						for (String subSegment : parameterValue.split(":")) {
							if (subSegment.equals(""))
								continue;
							int commaIndex = subSegment.indexOf(",");
							String subParameterName = subSegment.substring(0, commaIndex);
							String subParameterValue = subSegment.substring(commaIndex + 1);

							if (map.containsKey(subParameterName)) {
								String error = "Duplicate parameter '" + subParameterName + "' found in query '"
										+ m_Query + "': " + printerResponse;
								throw new IllegalStateException(error);
							}

							if (m_Names.containsKey(subParameterName)) {
								map.put(subParameterName, new NameValue(subParameterName, subParameterValue));
							}
						}
					}
				}
			}

			// Stop once as many parameters as there are known names have been found
			if (map.size() >= m_Names.size())
				return map;
		}
		return map;
	}
}
