/*
 * Cuts single answer sets out of clingo's joined output and picks CSP atoms out of them by string
 * matching.
 */
package solving;

import java.io.BufferedReader;
import java.io.StringReader;

public class Filter {
	
	/**
	 * Given 'Answer: 1p(1) q(2)Answer: 2', num 1 yields p(1). and q(2). on separate lines; [^\d]
	 * keeps 1 from matching 10. 'Answer: 1SATISFIABLE' reduces to '.' and returns {}.
	 */
	public static String getFilteredAS(String raw, int num) {
		String numPattern = ".*Answer: " + num + "([^\\d])";
		String nextPattern = "Answer: " + (num + 1) + "([^\\d])" + ".*";

		if (raw.matches(numPattern + ".*")) {
			String result = raw;
			result = result.replaceFirst(numPattern, "$1");
			if(raw.matches(".*" + nextPattern))
			{
				result = result.replaceFirst(nextPattern, ".");
			} 
			else
			{
				result = result.replaceFirst("Optimization.*", ".");
				result = result.replaceFirst("SATISFIABLE.*", ".");
			}
			
			result = result.replaceAll(" ", ".\n");
			
			if (result.equals("."))
				return "{}";
			else
				return result;
		} else {
			return "";
		}
	}

	/**
	 * Emits variable and timeout atoms, then search settings, then constraints, whatever their
	 * answer-set order; lines are joined without separators.
	 */
	public static String getFilteredCSP(String answerSet) {
		StringBuffer result = new StringBuffer();

		BufferedReader reader = new BufferedReader(new StringReader(answerSet));

		String line;

		try {
			line = reader.readLine();
			while (line != null) {
				if (line.startsWith("cspvar(") || line.startsWith("csptimeout("))
					result.append(line);
				line = reader.readLine();
			}

			reader = new BufferedReader(new StringReader(answerSet));
			line = reader.readLine();
			while (line != null) {
				if (line.startsWith("cspsearch(")
						|| line.startsWith("cspvarsel(")
						|| line.startsWith("cspvalsel("))
					result.append(line);
				line = reader.readLine();
			}

			reader = new BufferedReader(new StringReader(answerSet));
			line = reader.readLine();
			while (line != null) {
				if (line.startsWith("cspconstr(")
						|| line.startsWith("cspif(")
						|| line.startsWith("cspglobal(")
						|| line.startsWith("csparith(")
						|| line.startsWith("cspprefer("))
					result.append(line);
				line = reader.readLine();
			}

			reader.close();

		} catch (Exception e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
		}

		return result.toString();
	}
}
