/*
 * Checks that AspSolver enumerates answer sets after solve, exposing each one's text and its CSP
 * atoms, and sets complete once enumeration ends.
 */
package solving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AspSolverTest {

	@Test(timeout = 20000)
	public void readsEveryAnswerSetWithCspAtomsInOrder() throws Exception {
		AspSolver solver = new AspSolver("aspnumas(0).\n{ p; q } = 1.\n"
				+ "cspconstr(x,eq,1).\ncspvalsel(indomainMax).\ncspvar(x,1,2).\n");
		assertTrue(solver.solve());
		String seen = "";
		while (solver.nextAnswerSet()) {
			String csp = solver.getCsp();
			// CSP atoms come back ordered cspvar, cspvalsel, cspconstr, not in source order.
			assertEquals("cspvar(x,1,2).cspvalsel(indomainMax).cspconstr(x,eq,1).", csp);
			seen += solver.getAnswerSet().contains("p.") ? "p" : "q";
		}
		// The choice rule allows exactly two answer sets, one holding p and one holding q.
		assertEquals(2, seen.length());
		assertFalse(seen.charAt(0) == seen.charAt(1));
		assertTrue(solver.complete);
		// clingo's warning on the undefined atom is longer than a pipe holds
		assertTrue(new AspSolver("p :- q(\"" + "x".repeat(70000) + "\").\n").solve());
	}
}
