import java.nio.file.Files;
import java.nio.file.Path;

import solving.CaspSolver;

/** Solves the hybrid ASP program in the file named by the argument. */
public class Solve {

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java Solve <program.lp>");
			System.exit(2);
		}
		CaspSolver solver = new CaspSolver(Files.readString(Path.of(args[0])));
		int verdict = solver.calcSolution();
		System.out.println("verdict: " + verdict);
		System.out.print(solver.getAtoms());
	}
}
