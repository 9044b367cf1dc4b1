/*
 * Combines clingo answer-set solving with JaCoP constraint search. Each answer set's CSP atoms are
 * parsed with the Hcasp lexer and parser, and walking the tree with HcaspBaseListener fills a
 * JaCoP Store with variables, constraints and search settings. calcSolution tries the answer sets
 * in order until one CSP has a labeling, then reports the outcome as an integer code and leaves
 * timings in public fields. simpleHeuristic instead takes the first answer set and runs many
 * search configurations on it, collecting those that succeed. getAtoms, getCspSolution and
 * getSpecialVar read results of the last CSP built, so they belong after calcSolution.
 */
package solving;

import java.util.ArrayList;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.jacop.core.IntVar;
import org.jacop.core.Store;
import org.jacop.search.ComparatorVariable;
import org.jacop.search.DepthFirstSearch;
import org.jacop.search.Indomain;
import org.jacop.search.IndomainMin;
import org.jacop.search.InputOrderSelect;
import org.jacop.search.LargestDomain;
import org.jacop.search.LargestMax;
import org.jacop.search.LargestMin;
import org.jacop.search.MaxRegret;
import org.jacop.search.MinDomainOverDegree;
import org.jacop.search.MostConstrainedDynamic;
import org.jacop.search.MostConstrainedStatic;
import org.jacop.search.Search;
import org.jacop.search.SelectChoicePoint;
import org.jacop.search.SimpleSelect;
import org.jacop.search.SmallestDomain;
import org.jacop.search.SmallestMax;
import org.jacop.search.SmallestMin;
import org.jacop.search.WeightedDegree;

import parsing.HcaspBaseListener;
import parsing.HcaspLexer;
import parsing.HcaspParser;

public class CaspSolver {

	private final AspSolver aspSolver;
	private final String source;
	/**
	 * Store of the most recently built CSP; null until calcCspSolution runs, which getCspSolution
	 * and getSpecialVar require.
	 */
	private Store store;
	
	/**
	 * Durations in whole seconds, truncated; cspTime is -1 when no answer set was found.
	 */
	public int aspTime;
	public int cspTime;
	public int createCspTime;
	
	/**
	 * Cleared when a CSP search ran with a child-exit listener or reached its timeout, since its
	 * failure then proves nothing.
	 */
	public boolean complete;

	private String atoms = "";

	public CaspSolver(String source) {
		this.source = source;
		aspSolver = new AspSolver(this.source);
	}

	public AspSolver getAspSolver() {
		return aspSolver;
	}

	public String getSource() {
		return source;
	}
	
	/**
	 * Fresh comparator instances on each call; simpleHeuristic uses the 11 entries both as primary
	 * selector and as tie-breaker, giving 121 pairs.
	 */
	private ArrayList<ComparatorVariable> getVarSelectors() {
		ArrayList<ComparatorVariable> list = new ArrayList<ComparatorVariable>();
		list.add(new SmallestDomain());
		list.add(new MostConstrainedStatic());
		list.add(new MostConstrainedDynamic());
		list.add(new SmallestMax());
		list.add(new SmallestMin());
		list.add(new WeightedDegree());
		list.add(new LargestDomain());
		list.add(new LargestMax());
		list.add(new LargestMin());
		list.add(new MaxRegret());
		list.add(new MinDomainOverDegree());
		return list;
	}

	/**
	 * Doubles the time limit t through 1, 2, 4, 8 and 16. For each t it runs every selector and
	 * tie-breaker pair under MyLds with limits 1, 2 and 4, under MyLimited with limits 1, 2 and 4,
	 * and with no child-exit listener: 847 labelings. It returns the successful configurations of
	 * the first t at which any of them succeeded.
	 */
	public String simpleHeuristic() throws Exception
	{
		int timelimit = 16;
		int ldslimit = 4;
		int breadthlimit = 4;
		boolean solved = aspSolver.solve();
		
		if(solved)
		{
			aspSolver.nextAnswerSet();
			// The tree is parsed once here and walked again for every configuration below.
			ANTLRInputStream input= new ANTLRInputStream(aspSolver.getCsp());
			HcaspLexer lexer = new HcaspLexer(input);
			CommonTokenStream tokens = new CommonTokenStream(lexer);
			HcaspParser parser = new HcaspParser(tokens);
			ParseTree tree = parser.csp();
			ParseTreeWalker walker = new ParseTreeWalker();
			String heuristics = "";
			
			for(int t = 1; t <= timelimit; t *= 2)
			{
				for(int l = 1; l <= ldslimit; l *= 2)
				{
					Search<IntVar> search = new DepthFirstSearch<IntVar>();
					search.setTimeOut(t);
					MyLds<IntVar> lds = new MyLds<IntVar>();
					lds.setDefault(l);
					search.setExitChildListener(lds);
					ArrayList<ComparatorVariable> selectors = getVarSelectors();
					ArrayList<ComparatorVariable> tiebreakers = getVarSelectors();
					
					for(int i = 0; i < selectors.size(); i++)
					{
						ComparatorVariable selector = selectors.get(i);
						for(int j = 0; j < tiebreakers.size(); j++)
						{
							// Each attempt walks the tree into a new Store, since labeling changes
							// the store it runs on.
							Store s = new Store();
							HcaspBaseListener listener = new HcaspBaseListener(s);
							walker.walk(listener, tree);
							// A CSP without variables ends the whole heuristic search at once.
							if (listener.getVars() == null) {
								return "no csp variables";
							}
							ComparatorVariable tiebreaker = tiebreakers.get(j);
							SelectChoicePoint<IntVar> select = new SimpleSelect<IntVar>(listener.getVars(), selector, tiebreaker, new IndomainMin<IntVar>());
							System.out.println("time limit = " + t + ", lds limit = " + l + ", var selector = " + selector.getClass().getName() + ", tiebreaker = " + tiebreaker.getClass().getName());
							if(search.labeling(s, select))
							{
								heuristics += "time limit = " + t + ", lds limit = " + l + ", var selector = " + selector.getClass().getName() + ", tiebreaker = " + tiebreaker.getClass().getName() + "\n";
							}
						}
					}
				}
				
				// Same loop as above with MyLimited in place of MyLds.
				for(int l = 1; l <= breadthlimit; l *= 2)
				{
					Search<IntVar> search = new DepthFirstSearch<IntVar>();
					search.setTimeOut(t);
					MyLimited<IntVar> limited = new MyLimited<IntVar>();
					limited.setDefault(l);
					search.setExitChildListener(limited);
					ArrayList<ComparatorVariable> selectors = getVarSelectors();
					ArrayList<ComparatorVariable> tiebreakers = getVarSelectors();
					
					for(int i = 0; i < selectors.size(); i++)
					{
						ComparatorVariable selector = selectors.get(i);
						for(int j = 0; j < tiebreakers.size(); j++)
						{
							Store s = new Store();
							HcaspBaseListener listener = new HcaspBaseListener(s);
							walker.walk(listener, tree);
							if (listener.getVars() == null) {
								return "no csp variables";
							}
							ComparatorVariable tiebreaker = tiebreakers.get(j);
							SelectChoicePoint<IntVar> select = new SimpleSelect<IntVar>(listener.getVars(), selector, tiebreaker, new IndomainMin<IntVar>());
							System.out.println("time limit = " + t + ", breadth limit = " + l + ", var selector = " + selector.getClass().getName() + ", tiebreaker = " + tiebreaker.getClass().getName());
							if(search.labeling(s, select))
							{
								heuristics += "time limit = " + t + ", breadth limit = " + l + ", var selector = " + selector.getClass().getName() + ", tiebreaker = " + tiebreaker.getClass().getName() + "\n";
							}
						}
					}
				}
				
				// Third variant: depth-first search bounded only by the time limit.
				Search<IntVar> search = new DepthFirstSearch<IntVar>();
				search.setTimeOut(t);				
				ArrayList<ComparatorVariable> selectors = getVarSelectors();
				ArrayList<ComparatorVariable> tiebreakers = getVarSelectors();
				
				for(int i = 0; i < selectors.size(); i++)
				{
					ComparatorVariable selector = selectors.get(i);
					for(int j = 0; j < tiebreakers.size(); j++)
					{
						Store s = new Store();
						HcaspBaseListener listener = new HcaspBaseListener(s);
						walker.walk(listener, tree);
						if (listener.getVars() == null) {
							return "no csp variables";
						}
						ComparatorVariable tiebreaker = tiebreakers.get(j);
						SelectChoicePoint<IntVar> select = new SimpleSelect<IntVar>(listener.getVars(), selector, tiebreaker, new IndomainMin<IntVar>());
						System.out.println("time limit = " + t + ", var selector = " + selector.getClass().getName() + ", tiebreaker = " + tiebreaker.getClass().getName());
						if(search.labeling(s, select))
						{
							heuristics += "time limit = " + t + ", var selector = " + selector.getClass().getName() + ", tiebreaker = " + tiebreaker.getClass().getName() + "\n";
						}
					}
				}
				
				if(!heuristics.isEmpty())
				{
					return heuristics;
				}
			}
		}
		else
		{
			return "no answer set found";
		}
		
		
		
		// Reached only when no configuration succeeded up to time limit 16.
		return " could not solve instance";
	}
	
	/**
	 * Returns 1 when a CSP solution is found and 0 when unsatisfiability was shown. Returns -1
	 * when every answer set was tried but some CSP search was incomplete. Returns -2 when the
	 * answer sets themselves may be incomplete, including an ASP run that found none but used up
	 * its time limit.
	 */
	public int calcSolution() throws Exception {
		complete = true;
		System.out.println("search answer sets");
		long startAsp = System.currentTimeMillis();
		boolean solved = aspSolver.solve();
		long endAsp = System.currentTimeMillis();
		// The long difference is cast to int before dividing, so 2500 ms gives 2.
		aspTime = (int)(endAsp - startAsp) / 1000;
		System.out.println("asp time (secs):" + aspTime);
		long startCsp = System.currentTimeMillis();
		if(solved)
		{
			System.out.println("found answer sets");
			// Stops at the first answer set whose CSP has a solution; later ones are never
			// examined.
			while (aspSolver.nextAnswerSet()) {				
				System.out.println("process answer set");
				if(calcCspSolution())
				{
					long endCsp = System.currentTimeMillis();
					cspTime = (int)(endCsp - startCsp) / 1000;
					System.out.println("csp time (secs):" + cspTime);
					System.out.println("satisfiable");
					return 1;
				}
			}
			long endCsp = System.currentTimeMillis();
			cspTime = (int)(endCsp - startCsp) / 1000;
			System.out.println("csp time (secs):" + cspTime);
			if (aspSolver.complete && complete) {
				System.out.println("unsatisfiable");
				return 0;
			} else if (aspSolver.complete) {
				System.out.println("no solution found");
				return -1;
			} else {
				System.out.println("no solution found");
				return -2;
			}
		} else {
			// With asptimeout(10) and clingo taking 10 or more seconds without an answer, the
			// result is undecided rather than unsatisfiable.
			if (aspSolver.timeout > -1 && aspTime >= aspSolver.timeout) {
				cspTime = -1;
				System.out.println("csp time (secs):" + cspTime);
				System.out.println("undecided");
				return -2;
			} else {
				cspTime = -1;
				System.out.println("csp time (secs):" + cspTime);
				System.out.println("unsatisfiable");
				return 0;
			}
		}
		
	}	

	/**
	 * Builds a fresh store from the current answer set's CSP and runs one depth-first labeling on
	 * it, saving the solution as atoms on success.
	 */
	private boolean calcCspSolution() throws Exception {
				
		boolean solved = false;
		
		System.out.println("instantiate csp");
		
		long startCreate = System.currentTimeMillis();
		
		store = new Store();

		ANTLRInputStream input = new ANTLRInputStream(aspSolver.getCsp());
		HcaspLexer lexer = new HcaspLexer(input);
		System.out.println("lexer created");
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		HcaspParser parser = new HcaspParser(tokens);
		System.out.println("parser created");
		ParseTree tree = parser.csp();
		System.out.println("parse tree created");
		ParseTreeWalker walker = new ParseTreeWalker();
		HcaspBaseListener listener = new HcaspBaseListener(store);

		walker.walk(listener, tree);
		System.out.println("walked parse tree");

		// In this case atoms keeps whatever an earlier call stored.
		if (listener.getVars() == null) {
			return true;// no vars means no cons
		}

		Search<IntVar> search = new DepthFirstSearch<IntVar>();
		
		// A child-exit listener may cut off parts of the tree, so a failure under it does not show
		// unsatisfiability.
		if (listener.getExitChildListener() != null)
		{
			complete = false;
			search.setExitChildListener(listener.getExitChildListener());
		}
		
		// A negative timeout from the listener means no limit is set.
		if (listener.getTimeout() >= 0L)
		{
			search.setTimeOut(listener.getTimeout());
		}
		
		Indomain<IntVar> valSelect = listener.getValSelect();

		// Defaults used when the CSP names no variable selector or tie-breaker.
		ComparatorVariable<IntVar> varSelect = new SmallestDomain<IntVar>();
		ComparatorVariable<IntVar> varSelectTieBreak = new MostConstrainedDynamic<IntVar>();

		if (listener.getVarSelect() != null) {
			varSelect = listener.getVarSelect();
		}
		if (listener.getVarSelectTieBreak() != null) {
			varSelectTieBreak = listener.getVarSelectTieBreak();
		}

		SelectChoicePoint<IntVar> selectPoint;

		// With priority selection, variables are labeled in the listener's given order and the
		// comparators go unused.
		if(listener.isVarSelPrio())
		{
			selectPoint = new InputOrderSelect<IntVar>(store, listener.getOrderedVars(), valSelect);
			
		}
		else
		{
			selectPoint = new SimpleSelect<IntVar>(listener
							.getVars(), varSelect, varSelectTieBreak,
					valSelect);
		}
		long endCreate = System.currentTimeMillis();
		createCspTime = (int)(endCreate - startCreate) / 1000;
		System.out.println("csp create time (secs):" + createCspTime);
		System.out.println("begin search");

		long startSearch = System.currentTimeMillis();
		solved = search.labeling(store, selectPoint);
		int timeSearch = (int)(System.currentTimeMillis() - startSearch) / 1000;
		// Compared in whole seconds; reaching the timeout marks the run incomplete even when
		// labeling finished.
		if(listener.getTimeout() >= 0L && timeSearch >= listener.getTimeout())
		{
			this.complete = false;
		}

		StringBuffer strBuf = new StringBuffer();
		if (solved) {
			// One atom per variable in getOrderedVars order, each ending in a period and a
			// newline.
			IntVar[] arr = listener.getOrderedVars();
			for (int i = 0; i < arr.length; i++) {
				IntVar v = arr[i];

				strBuf.append(getAtom(v));
				strBuf.append(".\n");
			}
			atoms = strBuf.toString();
		}

		return solved;
	}

	public String getAtoms() {
		return atoms;
	}

	/**
	 * Adds the value as the last argument: id p(a,b) with value 3 gives p(a,b,3), and id x gives
	 * x(3).
	 */
	private String getAtom(IntVar v) {
		String name = v.id;
		if (name.endsWith(")")) {
			return name.replace(')', ',') + v.value() + ")";
		} else {
			return name + "(" + v.value() + ")";
		}
	}

	public String getCspSolution() {
		String result = "";

		// Unused store slots are null and are skipped.
		for (int i = 0; i < store.vars.length; i++) {
			if (store.vars[i] != null)
				result += store.vars[i] + "\n";
		}

		return result;
	}

	/**
	 * Looks the id up in the last built store and casts the result to IntVar.
	 */
	public IntVar getSpecialVar(String name) {
		return (IntVar) store.findVariable(name);
	}

}
