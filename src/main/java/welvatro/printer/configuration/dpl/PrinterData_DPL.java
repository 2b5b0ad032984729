/*
 * Holds the parameters a printer reports for one query. Subclasses register known parameter names
 * and descriptions with addName and set the query text, then update parses a response through
 * querySettings into a map of NameValue entries. update replaces the queried map and copies its
 * entries into the current map, which every accessor, formatter and parse_ helper reads. Listings
 * show registered names first, in registration order, then any parsed names that were never
 * registered. The protected parse_ helpers return 0, false or null for an absent parameter, so
 * values mean nothing until update has run.
 */
package welvatro.printer.configuration.dpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Abstract class that includes a variety of methods to query printer parameter
 * values.
 * 
 */
public abstract class PrinterData_DPL {

	/**
	 * Returns whether this PrinterData_DPL object contains printer parameter data
	 * read from the printer.
	 * 
	 * @return boolean True if query data is present, false otherwise
	 */
	public boolean getValid() {
		// Validity depends only on the last queried map, so a response that parsed to no
		// parameters makes this false even after a successful update.
		if (m_NameValuePairs_Queried.size() > 0)
			return true;
		return false;
	}

	/**
	 * Returns the query that is sent to the printer.
	 * 
	 * @return String value
	 */
	public String getQuery() {
		return m_Query;
	}

	/**
	 * Returns the query description.
	 * 
	 * @return String value
	 */
	public String getQueryDescription() {
		return m_QueryDescription;
	}

	/**
	 * Returns m_QueryDataType, which indicates how to parse the response from a
	 * query.
	 * 
	 * @return QueryDataType value
	 */
	public QueryDataType getQueryDataType() {
		return m_QueryDataType;
	}

	/**
	 * Returns the value of m_moduleType (for general, is set to
	 * WiFiModuleTypeValue.General (5))
	 * 
	 * @return WiFiModuleTypeValue enum
	 */
	public WiFiModuleTypeValue getModuleType() {
		return m_moduleType;
	}

	/**
	 * If querySettings throws IllegalStateException on a duplicate name, the assignment and the
	 * copy below never run, so both maps keep the results of the previous response.
	 */
	public void update(String printerResponseToQuery) {
		m_NameValuePairs_Queried = querySettings(printerResponseToQuery);

		// Save query results
		m_NameValuePairs_Current.clear();
		for (String key : m_NameValuePairs_Queried.keySet()) {
			m_NameValuePairs_Current.put(key, m_NameValuePairs_Queried.get(key));
		}
	}

	/**
	 * Returns the query value for the specified printer parameter.
	 * 
	 * @param parameterName
	 * @return query result as a string
	 */
	public String queryResult(String parameterName) {
		// Null means the last parsed response did not contain this name, whether or not it was
		// registered.
		if (m_NameValuePairs_Current.containsKey(parameterName))
			return m_NameValuePairs_Current.get(parameterName).getValue();
		return null;
	}

	/**
	 * Returns a list containing the queried parameter values, in the same order as
	 * the names were added. Each entry consists of the parameter description and
	 * value, separated by a tab.
	 * 
	 * @return List<String>
	 */
	public List<String> queryResults() {
		List<String> list = new ArrayList<String>();
		// Registered names come first, in addName order; names that are registered but absent from
		// the response are skipped rather than listed as empty.
		for (String key : m_NamesOrder) {
			if (!m_NameValuePairs_Current.containsKey(key))
				continue;
			list.add(m_Names.get(key) + "\t" + m_NameValuePairs_Current.get(key).getValue());
		}
		// Parsed names without a registered description follow in HashMap iteration order, which
		// is unspecified, and each is labelled "Unknown1" instead of with its own name.
		for (NameValue unknownNode : m_NameValuePairs_Current.values()) {
			if (m_Names.containsKey(unknownNode.getName()))
				continue;
			list.add("Unknown1\t" + unknownNode.getValue());
		}
		return list;
	}

	/**
	 * Returns the query description followed by the query results in the order the
	 * names were added, each in the form of "description(name):value\n". This is
	 * the equivalent of toString("").
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		return toString("");
	}

	/**
	 * Returns the query results as text, either in the long form (query
	 * description, then "description(name):value\n" per parameter) or in the short
	 * form ("name: value\n" per parameter), depending on the selector passed.
	 * 
	 * @return String
	 */
	public String toString(String showLabels) {

		// Known parameters build up in result and unregistered ones in extraParameterResult, so
		// unknown entries always come after the known ones in the returned text.
		String result = "";
		String extraParameterResult = "";
		if ("".compareTo(showLabels) == 0)
		{
			result = m_QueryDescription + "\n";
			for (String key : m_NamesOrder) {
				if (!m_NameValuePairs_Current.containsKey(key))
					continue;
				result = result + m_Names.get(key) + "(" + m_NameValuePairs_Current.get(key).getName() + ")" + ":"
						+ m_NameValuePairs_Current.get(key).getValue() + "\n";
			}
			for (NameValue unknownParameter : m_NameValuePairs_Current.values()) {
				if (m_Names.containsKey(unknownParameter.getName()))
					continue;
				// Unknown entries are indented and marked, for example "\t*** Unknown
				// Parameter(XY): 5\n".
				extraParameterResult += "\t" + "*** Unknown Parameter" + "(" + unknownParameter.getName() + ")"
						+ ": " + unknownParameter.getValue() + "\n";
			}
		} else if ("".compareTo(showLabels) == 0)
		{
			for (String key : m_NamesOrder) {
				if (!m_NameValuePairs_Current.containsKey(key))
					continue;
				if (key != "")
					result = result + m_NameValuePairs_Current.get(key).getName() + ": "
							+ m_NameValuePairs_Current.get(key).getValue() + "\n";
				else
					result = result + m_NameValuePairs_Current.get(key).getValue() + "\n";
			}
			for (NameValue unknownParameter : m_NameValuePairs_Current.values()) {
				if (m_Names.containsKey(unknownParameter.getName()))
					continue;
				extraParameterResult += unknownParameter.getName() + ": " + unknownParameter.getValue() + "\n";
			}
		} else
			throw new IllegalArgumentException("toString parameter must be 'L' or 'S'");
		return result + extraParameterResult;
	}

	/**
	 * Converts the response to a query request into a list of parameter name/value
	 * string pairs in the form of a NameValue data structure
	 * 
	 * @param printerResponse String
	 * @return HashMap<String, NameValue>
	 */
	protected HashMap<String, NameValue> querySettings(String printerResponse) throws IllegalStateException {

		// Each regex match supplies the parameter name in group 1 and the value in group 2; a name
		// that appears twice in one response aborts the whole parse, and the error text carries
		// the query and the full response.
		HashMap<String, NameValue> map = new HashMap<String, NameValue>();

		String regEx = "";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(printerResponse);

		while (matcher.find()) {
			String parameterName = matcher.group(1);
			String parameterValue = matcher.group(2);
			if (map.containsKey(parameterName)) {
				String error = "Duplicate parameter '" + parameterName + "' found in query '" + m_Query + "': "
						+ printerResponse;
				throw new IllegalStateException(error);
			}
			// Registered and unregistered names are stored alike, which is what lets queryResults
			// and toString report unknown parameters.
			if (m_Names.containsKey(parameterName))
				map.put(parameterName, new NameValue(parameterName, parameterValue));
			else {
				map.put(parameterName, new NameValue(parameterName, parameterValue));
			}
		}
		return map;
	}

	protected boolean containsData(String parameterName) {
		return m_NameValuePairs_Current.containsKey(parameterName);
	}

	/**
	 * Precondition: the property must be present, for example checked with containsData, or get
	 * returns null and getValue throws. The value is trimmed, then only its leading run of digits
	 * and '-' is parsed, so "12 dpi" counts as an integer, while "abc", "-" and "1-2" do not.
	 */
	protected boolean isInteger(String property) {
		String value = m_NameValuePairs_Current.get(property).getValue().trim();
		int index = 0;
		for (; index < value.length() && (value.charAt(index) >= '0' && value.charAt(index) <= '9'
				|| value.charAt(index) == '-'); index++)
			;
		if (index == 0)
			return false;
		try {
			Integer.parseInt(value.substring(0, index));
		} catch (Exception e) {
			return false;
		}
		return (value != null && value.length() > 0);
	}

	/**
	 * Same precondition and prefix scan as isInteger, also allowing '.' and '+': "3.5ips" gives
	 * true, while "." or "1.2.3" fail Double.parseDouble and give false.
	 */
	protected boolean isDouble(String property) {
		String value = m_NameValuePairs_Current.get(property).getValue().trim();
		int index = 0;
		for (; index < value.length()
				&& (value.charAt(index) >= '0' && value.charAt(index) <= '9' || value.charAt(index) == '-'
						|| value.charAt(index) == '.' || value.charAt(index) == '+'); index++)
			;
		if (index == 0)
			return false;
		try {
			Double.parseDouble(value.substring(0, index));
		} catch (Exception e) {
			return false;
		}
		return (value != null && value.length() > 0);
	}

	/**
	 * Same precondition; the value is not trimmed, so a value of only spaces still counts as a
	 * string.
	 */
	protected boolean isString(String property) {
		String value = m_NameValuePairs_Current.get(property).getValue();
		return (value != null && value.length() > 0);
	}

	/**
	 * Returns true for an exact, case-sensitive match of valuePattern1 and false for
	 * valuePattern2. An absent parameter quietly gives false, while any other present value throws
	 * IllegalArgumentException.
	 */
	protected boolean parse_boolean(String parameterName, String valuePattern1, String valuePattern2)
			throws IllegalArgumentException {
		boolean answer = false;

		if (m_NameValuePairs_Current.containsKey(parameterName)) {

			String parameterValue = m_NameValuePairs_Current.get(parameterName).getValue();

			// Parameter value found in list?
			if (parameterValue.equals(valuePattern1))
				answer = true;
			else if (parameterValue.equals(valuePattern2))
				answer = false;
			else
				throw new IllegalArgumentException("Boolean value should have been \"" + valuePattern1 + ""
						+ valuePattern2 + "\" but instead was \"" + parameterValue + "\".");
		}
		return answer;
	}

	/**
	 * Parses the untrimmed leading run of digits and sign characters, so "300mm" gives 300. A
	 * leading space, an empty prefix, a prefix like "1-2" or a number beyond the long range makes
	 * Long.parseLong throw, the exception is swallowed and 0 is returned, the same as for an
	 * absent parameter.
	 */
	protected long parse_long(String parameterName) {
		long answer = 0;

		if (m_NameValuePairs_Current.containsKey(parameterName)) {

			String parameterValue = m_NameValuePairs_Current.get(parameterName).getValue();
			int index = 0;
			for (; index < parameterValue.length() && (parameterValue.charAt(index) >= '0'
					&& parameterValue.charAt(index) <= '9' || parameterValue.charAt(index) == '-'
					|| parameterValue.charAt(index) == '+'); index++)
				;
			parameterValue = parameterValue.substring(0, index);
			try {
				answer = Long.parseLong(parameterValue);
			} catch (Exception e) {
			}
		}
		return answer;
	}

	/**
	 * Same prefix rule as parse_long, also accepting '.', so "2.5ips" gives 2.5, while "1.2.3" or
	 * an absent parameter gives 0.
	 */
	protected double parse_double(String parameterName) {
		double answer = 0;

		if (m_NameValuePairs_Current.containsKey(parameterName)) {

			String parameterValue = m_NameValuePairs_Current.get(parameterName).getValue();
			int index = 0;
			for (; index < parameterValue.length() && (parameterValue.charAt(index) >= '0'
					&& parameterValue.charAt(index) <= '9' || parameterValue.charAt(index) == '-'
					|| parameterValue.charAt(index) == '.' || parameterValue.charAt(index) == '+'); index++)
				;
			parameterValue = parameterValue.substring(0, index);
			try {
				answer = Double.parseDouble(parameterValue);
			} catch (Exception e) {
			}
		}
		return answer;
	}

	/**
	 * Returns the stored value unchanged, without trimming, or null when the parameter is absent.
	 */
	protected String parse_string(String parameterName) {
		String answer = null;

		if (m_NameValuePairs_Current.containsKey(parameterName))
			answer = m_NameValuePairs_Current.get(parameterName).getValue();
		return answer;
	}

	/**
	 * Compares the value exactly against a fixed chain of codes, and the first matching branch
	 * wins. Speeds run from 1.0 to 12.0 in half steps and then to 20.0 in whole steps; an absent
	 * parameter or an unmatched value gives 0.0.
	 */
	protected double parse_SpeedInInchesPerSec(String parameterName) {
		double answer = 0.0;

		if (m_NameValuePairs_Current.containsKey(parameterName)) {

			String parameterValue = m_NameValuePairs_Current.get(parameterName).getValue();

			if (parameterValue.equals(""))
				answer = 1.0;
			else if (parameterValue.equals(""))
				answer = 1.5;
			else if (parameterValue.equals(""))
				answer = 2.0;
			else if (parameterValue.equals(""))
				answer = 2.5;
			else if (parameterValue.equals(""))
				answer = 3.0;
			else if (parameterValue.equals(""))
				answer = 3.5;
			else if (parameterValue.equals(""))
				answer = 4.0;
			else if (parameterValue.equals(""))
				answer = 4.5;
			else if (parameterValue.equals(""))
				answer = 5.0;
			else if (parameterValue.equals(""))
				answer = 5.5;
			else if (parameterValue.equals(""))
				answer = 6.0;
			else if (parameterValue.equals(""))
				answer = 6.5;
			else if (parameterValue.equals(""))
				answer = 7.0;
			else if (parameterValue.equals(""))
				answer = 7.5;
			else if (parameterValue.equals(""))
				answer = 8.0;
			else if (parameterValue.equals(""))
				answer = 8.5;
			else if (parameterValue.equals(""))
				answer = 9.0;
			else if (parameterValue.equals(""))
				answer = 9.5;
			else if (parameterValue.equals(""))
				answer = 10.0;
			else if (parameterValue.equals(""))
				answer = 10.5;
			else if (parameterValue.equals(""))
				answer = 11.0;
			else if (parameterValue.equals(""))
				answer = 11.5;
			else if (parameterValue.equals(""))
				answer = 12.0;
			else if (parameterValue.equals(""))
				answer = 13.0;
			else if (parameterValue.equals(""))
				answer = 14.0;
			else if (parameterValue.equals(""))
				answer = 15.0;
			else if (parameterValue.equals(""))
				answer = 16.0;
			else if (parameterValue.equals(""))
				answer = 17.0;
			else if (parameterValue.equals(""))
				answer = 18.0;
			else if (parameterValue.equals(""))
				answer = 19.0;
			else if (parameterValue.equals(""))
				answer = 20.0;
		}
		return answer;
	}

	/**
	 * Same shape as parse_SpeedInInchesPerSec, with 31 results from 25.0 to 508.0 that track the
	 * inch speeds times 25.4 (20.0 in/s is 508.0), and 0.0 when nothing matches.
	 */
	protected double parse_SpeedInMillimetersPerSec(String parameterName) {
		double answer = 0.0;

		if (m_NameValuePairs_Current.containsKey(parameterName)) {

			String parameterValue = m_NameValuePairs_Current.get(parameterName).getValue();

			if (parameterValue.equals(""))
				answer = 25.0;
			else if (parameterValue.equals(""))
				answer = 38.0;
			else if (parameterValue.equals(""))
				answer = 51.0;
			else if (parameterValue.equals(""))
				answer = 63.0;
			else if (parameterValue.equals(""))
				answer = 76.0;
			else if (parameterValue.equals(""))
				answer = 89.0;
			else if (parameterValue.equals(""))
				answer = 102.0;
			else if (parameterValue.equals(""))
				answer = 114.0;
			else if (parameterValue.equals(""))
				answer = 127.0;
			else if (parameterValue.equals(""))
				answer = 140.0;
			else if (parameterValue.equals(""))
				answer = 152.0;
			else if (parameterValue.equals(""))
				answer = 165.0;
			else if (parameterValue.equals(""))
				answer = 178.0;
			else if (parameterValue.equals(""))
				answer = 191.0;
			else if (parameterValue.equals(""))
				answer = 203.0;
			else if (parameterValue.equals(""))
				answer = 216.0;
			else if (parameterValue.equals(""))
				answer = 229.0;
			else if (parameterValue.equals(""))
				answer = 241.0;
			else if (parameterValue.equals(""))
				answer = 254.0;
			else if (parameterValue.equals(""))
				answer = 267.0;
			else if (parameterValue.equals(""))
				answer = 279.0;
			else if (parameterValue.equals(""))
				answer = 292.0;
			else if (parameterValue.equals(""))
				answer = 305.0;
			else if (parameterValue.equals(""))
				answer = 330.0;
			else if (parameterValue.equals(""))
				answer = 356.0;
			else if (parameterValue.equals(""))
				answer = 381.0;
			else if (parameterValue.equals(""))
				answer = 406.0;
			else if (parameterValue.equals(""))
				answer = 432.0;
			else if (parameterValue.equals(""))
				answer = 457.0;
			else if (parameterValue.equals(""))
				answer = 483.0;
			else if (parameterValue.equals(""))
				answer = 508.0;
		}
		return answer;
	}

	/**
	 * m_moduleType holds one of these only after PrinterState_DPL has parsed a wireless network
	 * response containing a module marker; until then it is null.
	 */
	public enum WiFiModuleTypeValue {
		Unknown(0), DPAC1(1), Silex(2), DPAC2(3), DO1(4), General(5);
		private int m_Value;

		private WiFiModuleTypeValue(int value) {
			m_Value = value;
		}

		public int value() {
			return m_Value;
		}
	}

	/**
	 * Selects which extra unpacking PrinterState_DPL.querySettings applies to an unregistered
	 * segment; m_QueryDataType defaults to Other, which gets none.
	 */
	protected enum QueryDataType {
		AutoUpdate, AvalancheEnabler, NetworkGeneral, NetworkWireless, NetworkEthernet, Bluetooth, Other
	}

	/**
	 * An inner, non-static class, so each instance is tied to its enclosing object; its fields are
	 * public and can be changed after construction.
	 */
	protected class NameValue {
		public String m_Name;
		public String m_Value;

		public String getName() {
			return m_Name;
		}

		public String getValue() {
			return m_Value;
		}

		public NameValue(String name, String value) {
			m_Name = name;
			m_Value = value;
		}
	}

	/**
	 * Registering a name twice overwrites its description but appends it to m_NamesOrder again, so
	 * listings would show it twice.
	 */
	protected void addName(String name, String description) {
		m_Names.put(name, description);
		m_NamesOrder.add(name);
	}

	/**
	 * Maps registered names to descriptions; its size also lets PrinterState_DPL stop parsing
	 * early once that many parameters are found.
	 */
	protected HashMap<String, String> m_Names = new HashMap<String, String>();
	private List<String> m_NamesOrder = new ArrayList<String>();
	/**
	 * Written only by update; getValid reads it.
	 */
	private HashMap<String, NameValue> m_NameValuePairs_Queried = new HashMap<String, NameValue>();
	/**
	 * Every accessor, formatter and parse_ helper reads this copy.
	 */
	private HashMap<String, NameValue> m_NameValuePairs_Current = new HashMap<String, NameValue>();
	protected String m_Query = "";
	protected String m_QueryDescription;
	/**
	 * PrinterState_DPL starts parsing just after the first occurrence of this text in a response.
	 */
	protected String m_QueryResponseHeader = "";
	protected QueryDataType m_QueryDataType = QueryDataType.Other;
	protected WiFiModuleTypeValue m_moduleType;
}
