/*
 * Exercises CaspSolver end to end: each case parses a hybrid program, calls calcSolution and
 * checks its verdict, then reads the printed variable atoms. Verdicts seen here are 1 for a
 * solution, 0 and -2 for unsatisfiable programs, and -1 when an lds or limited search cut-off
 * keeps the only solution from being reached.
 */
package solving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CaspSolverTest {

	/**
	 * Builds and solves in one step, failing the test on a wrong verdict, and returns the solver
	 * so callers can inspect getAtoms.
	 */
	private static CaspSolver solved(String source, int verdict) throws Exception {
		CaspSolver solver = new CaspSolver(source);
		assertEquals(verdict, solver.calcSolution());
		return solver;
	}

	@Test
	public void solvesHybridProgram() throws Exception {
		// small leaves q(1) <= 3, so x <= 1, and x = 1 is excluded; with big, x < 4 would need x > 4
		CaspSolver solver = solved("aspnumas(0).\n{ big; small } = 1.\n"
				+ "cspvar(x,-5,5).\ncspvar(q(1),0,9) :- big.\ncspvar(q(1),0,3) :- small.\n"
				+ "csparith(x,plus,x,eq,q(1)).\ncspconstr(x,neq,1).\n"
				+ "cspif(ante(x,lt,4),succ(x,gt,4)).\n", 1);
		// Only big works: x < 4 forces x > 4, so x >= 4, and 2x <= 9 gives x = 4 and q(1) = 8;
		// indexed variables print their value as a last argument.
		assertTrue(solver.getAtoms().contains("x(4).\n"));
		assertTrue(solver.getAtoms().contains("q(1,8).\n"));
	}

	@Test
	public void imposesGlobalConstraints() throws Exception {
		String atoms = solved("cspvar(a(1),1,3). cspvar(a(2),1,3). cspvar(a(3),1,3).\n"
				+ "cspglobal(alldiff,a(all)). cspconstr(a(1),eq,3). cspconstr(a(2),gt,a(3)).\n"
				+ "cspvar(load(1),0,20). cspglobal(sum,a(all),load(1)).\n"
				+ "cspvar(mx,0,9). cspglobal(max,a(all),mx). cspvar(mn,0,9). cspglobal(min,a(all),mn).\n"
				+ "cspvar(cnt,0,3). cspglobal(count,a(all),cnt,3).\n"
				+ "cspvar(x(1),1,2). cspvar(x(2),1,2). cspvar(x(3),1,2). cspvar(c(1),1,1). cspvar(c(2),0,3).\n"
				+ "cspglobal(gcc,x(all),c(all)). cspconstr(x(1),eq,2). cspconstr(x(2),eq,2).\n"
				+ "k(1..12). cspvar(e(K),K,K) :- k(K). cspvar(i(1),11,11). cspvar(v(1),0,20).\n"
				+ "cspglobal(element,i(1),e(all),v(1)).\n"
				+ "cspvar(st(1),0,0). cspvar(st(2),0,2). cspvar(du(1),2,2). cspvar(du(2),2,2).\n"
				+ "cspvar(rs(1),1,1). cspvar(rs(2),1,1). cspvar(lim,1,1).\n"
				+ "cspglobal(cumulative,st(all),du(all),rs(all),lim).\n"
				+ "cspvar(b(1),1,1). cspvar(b(2),0,1). cspvar(ld(0),0,5). cspvar(ld(1),0,5).\n"
				+ "cspvar(sz(1),3,3). cspvar(sz(2),4,4). cspglobal(binpacking,b(all),ld(all),sz(all)).\n", 1)
				.getAtoms();
		// Traced values: alldiff with a(1) = 3 and a(2) > a(3) gives 2 and 1, hence sum 6, max 3,
		// min 1 and one 3; i(1) = 11 selects e(11) = 11.
		for (String atom : new String[] { "a(2,2)", "a(3,1)", "load(1,6)", "mx(3)", "mn(1)", "cnt(1)",
				"x(2,2)", "x(3,1)", "c(2,2)", "v(1,11)", "st(2,2)", "b(2,0)", "ld(0,4)", "ld(1,3)" })
			assertTrue(atom, atoms.contains(atom + ".\n"));
	}

	@Test
	public void followsSearchSettings() throws Exception {
		// p is labelled first, so q is preferred below 5; 12 is not in the domain of s
		String atoms = solved("cspvar(p,1,9,2). cspvar(q,1,9,1). cspvar(s,1,9). cspvar(r(1),1,9).\n"
				+ "cspvarsel(priority). cspvalsel(indomainPreferred,indomainMax). cspvalsel(indomainMin,r(all)).\n"
				+ "cspprefer(p,eq,5). cspprefer(q,lt,p). cspprefer(s,eq,12). cspprefer(r(1),eq,7).\n", 1)
				.getAtoms();
		// Atoms come out sorted by name; r(1) takes its minimum 1 from the per-variable selector,
		// and s falls back to indomainMax, giving 9.
		assertEquals("p(5).\nq(4).\nr(1,1).\ns(9).\n", atoms);
		// x = 0 fails, so the only solution lies behind one discrepancy
		String program = "aspnumas(0).\ncspvar(x,0,1).\ncspif(ante(x,eq,0),succ(x,eq,1)).\n";
		solved(program + "cspsearch(lds,0).", -1);
		solved(program + "cspsearch(limited,1).", -1);
		assertEquals("x(1).\n", solved(program + "cspsearch(lds,1).", 1).getAtoms());
	}

	@Test
	public void reportsUnsatisfiable() throws Exception {
		// The second and third programs differ only in aspnumas(0), which turns verdict -2 into 0.
		solved("a.\n:- a.\n", 0);
		solved("aspnumas(0).\n{ p; q } = 1.\ncspvar(x,1,2).\ncspconstr(x,gt,5).\n", 0);
		solved("{ p; q } = 1.\ncspvar(x,1,2).\ncspconstr(x,gt,5).\n", -2);
	}

	@Test
	public void rejectsUndeclaredVariableAndUnknownHeuristic() throws Exception {
		String[][] cases = { { "cspvar(x,1,2). cspconstr(y,eq,1).", "first variable not found" },
				{ "cspvar(x,1,2). cspvarsel(fastest).", "heuristic not supported:fastest" } };
		// Each case must throw a RuntimeException whose message begins with the expected text.
		for (String[] c : cases) {
			try {
				new CaspSolver(c[0]).calcSolution();
				fail(c[0]);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
			}
		}
	}

	@Test
	public void listsHeuristicsThatSolve() throws Exception {
		assertTrue(new CaspSolver("cspvar(x,1,3). cspconstr(x,gt,1).").simpleHeuristic()
				.startsWith("time limit = 1, lds limit = 1, var selector = "));
		// With no answer set the method returns a fixed message instead of a settings line.
		assertEquals("no answer set found", new CaspSolver("a. :- a.").simpleHeuristic());
	}
}
