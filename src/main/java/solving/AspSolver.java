/*
 * Runs the clingo executable from the working directory on the program text and keeps its whole
 * output. It then hands out the answer sets in that output one at a time. The answer-set limit,
 * heuristic and time limit passed to clingo come from aspnumas, aspheuristic and asptimeout terms
 * in the program text. solve must run before nextAnswerSet. solve resets the counter to answer 1,
 * and each successful nextAnswerSet also stores that answer's CSP atoms for getCsp.
 */
package solving;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class AspSolver {

	private String answerSet = "";

	private String source = "";

	private String claspOutput = "";

	private String csp = "";
	
	/**
	 * 1-based index of the answer set that the next call to nextAnswerSet extracts from
	 * claspOutput.
	 */
	private int num = 1;
	
	/**
	 * Answer-set limit set by getNumAs while the command is built; nextAnswerSet treats 0 as no
	 * limit.
	 */
	private int numas;
	
	public boolean complete;
	
	public int timeout = -1;

	public AspSolver(String source) {
		this.source = source;
	}
	
	public String getCsp() {
		return csp;
	}

	public String getSource() {
		return source;
	}

	public String getClaspOutput() {
		return claspOutput;
	}

	public String getAnswerSet() {
		return answerSet;
	}

	/**
	 * With numas 1, after answer 1 num is 2, the lookup for answer 2 fails and 2 > 1, so complete
	 * is false because clingo stopped at its limit; with numas 0 or fewer answers than the limit,
	 * complete is true.
	 */
	public boolean nextAnswerSet() throws Exception {
		answerSet = Filter.getFilteredAS(claspOutput,num);
		if (!answerSet.equals("")) {
			csp = Filter.getFilteredCSP(answerSet);
			num++;
			return true;
		}
		
		if (numas != 0 && num > numas) {
			complete = false;
		} else {
			complete = true;
		}
		
		return false;

	}
	
	private int getNumAs() {
		Pattern pattern = Pattern.compile("aspnumas\\((.*?)\\)");
		Matcher matcher = pattern.matcher(source);
		if (matcher.find()) {
			numas = Integer.parseInt(matcher.group(1));
			System.out.println("max num answer sets:" + numas);
			return numas;
		} else {
			System.out.println("default max num answer sets:1");
			numas = 1;
			return 1;
		}
	}

	private String getAspHeuristic() {
		Pattern pattern = Pattern.compile("aspheuristic\\((.*?)\\)");
		Matcher matcher = pattern.matcher(source);
		if (matcher.find()) {
			System.out.println("asp heuristic:" + matcher.group(1));
			return " --heu=" + matcher.group(1);
		} else {
			System.out.println("asp heuristic:berkmin");
			return " --heu=berkmin";
		}
	}

	private String getAspTimeout() {
		Pattern pattern = Pattern.compile("asptimeout\\((.*?)\\)");
		Matcher matcher = pattern.matcher(source);
		if (matcher.find()) {
			System.out.println("asp timeout:" + matcher.group(1));
			timeout = Integer.parseInt(matcher.group(1));
			return " --time-limit=" + matcher.group(1);
		} else {
			System.out.println("no asp timeout");
			timeout = -1;
			return "";
		}
	}

	private String[] buildCommand(String executable) throws Exception {
		List<String> cmd = new ArrayList<String>();
		// The canonical working directory with the given name appended, so clingo must sit where
		// the program runs.
		cmd.add(new File(".").getCanonicalPath() + executable);
		cmd.add(String.valueOf(getNumAs()));
		cmd.add(getAspHeuristic().trim());
		String timeoutArg = getAspTimeout().trim();
		if (!timeoutArg.isEmpty()) {
			cmd.add(timeoutArg);
		}
		return cmd.toArray(new String[cmd.size()]);
	}

	public boolean solve() throws Exception {
		num = 1;
		Runtime rt = Runtime.getRuntime();
		Process pr = null;
		try {
			// Tries the name without the .exe suffix when starting the first one throws.
			pr = rt.exec(buildCommand("/clingo.exe"));
		} catch (Exception e) {
			System.err.println(e.getMessage());
			pr = rt.exec(buildCommand("/clingo"));
		}

		BufferedReader input = new BufferedReader(new InputStreamReader(
				pr.getInputStream()));

		BufferedReader error = new BufferedReader(new InputStreamReader(
				pr.getErrorStream()));
		// read beside the standard output, so that a full error pipe can't stop clingo
		CompletableFuture<String> errorOutput = CompletableFuture.supplyAsync(
				() -> error.lines().collect(Collectors.joining()));

		BufferedWriter output = new BufferedWriter(new OutputStreamWriter(
				pr.getOutputStream()));
		output.write(source);
		// Closing the stream gives clingo end of input so it can finish.
		output.close();

		String line = null;
		claspOutput = "";
		// Lines are joined without separators, so the stored text has no line breaks for Filter's
		// patterns to stop at.
		while ((line = input.readLine()) != null) {
			claspOutput += line;
		}

		claspOutput += errorOutput.get();
		pr.waitFor();
		input.close();
		error.close();
		
		if (claspOutput.contains("Answer: 1")) {
			return true;
		} else {
			return false;
		}
	}
}
