/*
 * Builds a JaCoP constraint model and its search settings while an ANTLR tree walker visits a
 * parsed Hcasp program. Variable declarations create IntVars in the shared Store and register them
 * by name in a map and, for indexed names, in a VarVectors index that later directives use to
 * resolve variable sets. Constraint, arithmetic, global and if-then directives look up those
 * variables and impose constraints at once. Search, value-selection, variable-selection,
 * preference and timeout directives only record settings, which a caller reads through the getters
 * after the walk. Because the walker calls the enter methods in document order, every variable
 * must be declared before any directive that names it.
 */
package parsing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.jacop.constraints.Alldiff;
import org.jacop.constraints.And;
import org.jacop.constraints.Count;
import org.jacop.constraints.Cumulative;
import org.jacop.constraints.Element;
import org.jacop.constraints.GCC;
import org.jacop.constraints.IfThen;
import org.jacop.constraints.Max;
import org.jacop.constraints.Min;
import org.jacop.constraints.Or;
import org.jacop.constraints.PrimitiveConstraint;
import org.jacop.constraints.Sum;
import org.jacop.constraints.XeqC;
import org.jacop.constraints.XeqY;
import org.jacop.constraints.XexpYeqZ;
import org.jacop.constraints.XgtC;
import org.jacop.constraints.XgtY;
import org.jacop.constraints.XgteqC;
import org.jacop.constraints.XgteqY;
import org.jacop.constraints.XltC;
import org.jacop.constraints.XltY;
import org.jacop.constraints.XlteqC;
import org.jacop.constraints.XlteqY;
import org.jacop.constraints.XmulYeqZ;
import org.jacop.constraints.XneqC;
import org.jacop.constraints.XneqY;
import org.jacop.constraints.XplusYeqZ;
import org.jacop.constraints.binpacking.Binpacking;
import org.jacop.core.IntVar;
import org.jacop.core.Store;
import org.jacop.search.ComparatorVariable;
import org.jacop.search.ExitChildListener;
import org.jacop.search.Indomain;
import org.jacop.search.LargestDomain;
import org.jacop.search.MaxRegret;
import org.jacop.search.MostConstrainedDynamic;
import org.jacop.search.MostConstrainedStatic;
import org.jacop.search.SmallestDomain;
import org.jacop.search.SmallestMax;
import org.jacop.search.SmallestMin;
import org.jacop.search.WeightedDegree;

import solving.MyIndomainHierarchical;
import solving.MyLds;
import solving.MyLimited;
import solving.VarVectors;

public class HcaspBaseListener implements HcaspListener {

	/**
	 * Constraint store shared with the caller; every IntVar is created in it and every constraint
	 * is imposed on it at once.
	 */
	private Store store;
	/**
	 * Maps the exact source text of a declared name, plain or indexed, to its variable; a second
	 * declaration with the same text replaces the first entry.
	 */
	private HashMap<String,IntVar> vars = new HashMap<String,IntVar>();
	/**
	 * Holds an LDS or limited-discrepancy listener, created lazily by the first search directive
	 * and reused by later ones; null if no search directive appears.
	 */
	private ExitChildListener<IntVar> exitChildListener = null;
	/**
	 * Collects value heuristics from value-selection directives and preferred values from
	 * preference directives in one object, which getValSelect hands to the solver.
	 */
	private final MyIndomainHierarchical valSelect = new MyIndomainHierarchical();
	/**
	 * Main variable-ordering heuristic; it stays null when no variable-selection directive appears
	 * or when the directive chooses priority ordering.
	 */
	private ComparatorVariable<IntVar> varSelect = null;
	private ComparatorVariable<IntVar> varSelectTieBreak = null;
	/**
	 * Variables in descending priority; kept parallel to prios so that index i in one list matches
	 * index i in the other.
	 */
	private ArrayList<IntVar> orderedVars = new ArrayList<IntVar>();
	private ArrayList<Integer> prios = new ArrayList<Integer>();
	private boolean varSelPrio = false;
	/**
	 * -1 stays in place when the program has no timeout directive, so a caller can tell whether
	 * one was given.
	 */
	private long timeout = -1;

	/**
	 * Index of indexed variables, filled by enterVar and queried by every directive that takes a
	 * variable set.
	 */
	private VarVectors varVectors = new VarVectors();

	public long getTimeout() {
		return timeout;
	}

	public boolean isVarSelPrio() {
		return varSelPrio;
	}

	public HcaspBaseListener(Store store) {
		this.store = store;
	}

	/**
	 * Returns null rather than an empty array when nothing has been declared, so callers must test
	 * for null.
	 */
	public IntVar[] getOrderedVars() {
		if(orderedVars.isEmpty()) {
			return null;
		} else {
			return orderedVars.toArray(new IntVar[orderedVars.size()]);
		}
	}
	/**
	 * The array follows HashMap iteration order, not declaration order; use getOrderedVars when
	 * priority order matters.
	 */
	public IntVar[] getVars() {
		Collection<IntVar> c = vars.values();

		if(c.isEmpty())
			return null;
		else
			return c.toArray(new IntVar[c.size()]);
	}
	public ExitChildListener<IntVar> getExitChildListener() {
		return exitChildListener;
	}
	public Indomain<IntVar> getValSelect() {
		return valSelect;
	}
	public ComparatorVariable<IntVar> getVarSelect() {
		return varSelect;
	}
	public ComparatorVariable<IntVar> getVarSelectTieBreak() {
		return varSelectTieBreak;
	}

	@Override 
	public void enterSearch(@NotNull HcaspParser.SearchContext ctx) {
		// For example, a directive with lds and 3 and no set makes 3 the default discrepancy
		// limit, while the same directive with a set gives 3 only to the variables of that set.
		if(ctx.CONST().getText().equals("lds")) {
			int limit = Integer.parseInt(ctx.num().getText());
			// Only the first search directive chooses the listener type, and the cast below
			// assumes later directives name the same type; an lds directive after a limited one
			// fails with a ClassCastException.
			if( exitChildListener == null )
				exitChildListener = new MyLds<IntVar>();
			if(ctx.varset() == null) {
				((MyLds<IntVar>)exitChildListener).setDefault(limit);
				System.out.println("max discrepancies (default) = " + limit);
			} else {
				// A set that resolves to no variables is skipped silently, yet the message below
				// is still printed.
				IntVar[] vararr = varVectors.getVariableVector(ctx.varset());
				if(vararr != null) {
					for(IntVar v : vararr) {
						((MyLds<IntVar>)exitChildListener).setVariable(v, limit);
					}
				}
				System.out.println("max discrepancies (" + ctx.varset().getText() + ") = " + limit);
			}
		}
		// Handled like the lds branch but with a MyLimited listener; the two tests are separate
		// ifs, yet only one can match a given text.
		if(ctx.CONST().getText().equals("limited")) {
			int limit = Integer.parseInt(ctx.num().getText());
			if( exitChildListener == null )
				exitChildListener = new MyLimited<IntVar>();
			if(ctx.varset() == null) {
				((MyLimited<IntVar>)exitChildListener).setDefault(limit);
				System.out.println("max limit (default) = " + limit);
			} else {
				IntVar[] vararr = varVectors.getVariableVector(ctx.varset());
				if(vararr != null) {
					for(IntVar v : vararr) {
						((MyLimited<IntVar>)exitChildListener).setVariable(v, limit);
					}
				}
				System.out.println("max limit (" + ctx.varset().getText() + ") = " + limit);
			}
		}
	}

	// keeps variables sorted by descending priority
	private void insertOrdered(IntVar v, Integer prio) {
		int i;
		// Stops at the first priority not strictly greater, so a new variable goes ahead of
		// existing ones of equal priority. Example: prios [5,3,3], inserting 3 gives i=1 and
		// [5,3new,3,3]; inserting 6 gives i=0.
		for(i=0;i<prios.size() && prios.get(i).intValue()>prio.intValue();i++) 
			;
		prios.add(i,prio);
		orderedVars.add(i, v);
	}

	@Override 
	public void enterVar(@NotNull HcaspParser.VarContext ctx) {
		IntVar v = null;
		// Without a third number the variable gets the lowest priority, so unprioritised variables
		// end up last and, by the insertion rule, in reverse declaration order.
		Integer prio = Integer.MIN_VALUE;

		if(ctx.num(2) != null)
			prio = Integer.parseInt(ctx.num(2).getText());

		if(ctx.varname().CONST() != null) {  
			// num(0) and num(1) are the domain bounds; the variable is stored under its plain name
			// text.
			v = new IntVar(store, ctx.varname().CONST().getText(), Integer.parseInt(ctx.num(0).getText()), Integer.parseInt(ctx.num(1).getText()));
			vars.put(ctx.varname().CONST().getText(), v);
			insertOrdered(v,prio);
		} else if (ctx.varname().varset() != null ) {
			// "all" is not allowed inside a variable declaration
			Iterator<HcaspParser.ArgContext> iter = ctx.varname().varset().arg().iterator();
			// A declaration must name one concrete element, so any argument written as all is
			// rejected before a variable is created.
			while(iter.hasNext()) {
				if(iter.next().all() != null) {
					throw new RuntimeException("'all' not allowed within variable declaration:" + ctx.getText());
				}
			}

			// Indexed variables are stored under the full set text and also registered in
			// varVectors so that set expressions can later collect them.
			v = new IntVar(store, ctx.varname().varset().getText(), Integer.parseInt(ctx.num(0).getText()), Integer.parseInt(ctx.num(1).getText()));
			vars.put(ctx.varname().varset().getText(), v);
			insertOrdered(v,prio);
			varVectors.addVariable(ctx.varname().varset(), v);
		}
	}

	@Override 
	public void enterConstr(@NotNull HcaspParser.ConstrContext ctx) {
		// Only the six binary relations are accepted; any other keyword falls through to the
		// exception at the end.
		if(ctx.CONST().getText().equals("eq") || ctx.CONST().getText().equals("neq") ||
				ctx.CONST().getText().equals("lt") || ctx.CONST().getText().equals("lteq") ||
				ctx.CONST().getText().equals("gt") || ctx.CONST().getText().equals("gteq")) {
			// The lookup uses the raw text, so the name must be written exactly as in its
			// declaration.
			IntVar a = vars.get(ctx.varname().getText());
			if(a == null)
				throw new RuntimeException("first variable not found:" + ctx.getText());

			// The right side is either a declared variable or an integer literal; the literal is
			// parsed again in each branch.
			if(ctx.val().varname() != null) {
				IntVar b = vars.get(ctx.val().varname().getText());
				if(b == null)
					throw new RuntimeException("second variable not found:" + ctx.getText());
				
				if(ctx.CONST().getText().equals("eq")) 
					store.impose(new XeqY(a,b));
				else if(ctx.CONST().getText().equals("neq")) 
					store.impose(new XneqY(a,b));
				else if(ctx.CONST().getText().equals("lteq")) 
					store.impose(new XlteqY(a,b));
				else if(ctx.CONST().getText().equals("lt")) 
					store.impose(new XltY(a,b));
				else if(ctx.CONST().getText().equals("gteq")) 
					store.impose(new XgteqY(a,b));
				else if(ctx.CONST().getText().equals("gt")) 
					store.impose(new XgtY(a,b));
			} else  {
				if(ctx.CONST().getText().equals("eq")) 
					store.impose(new XeqC(a,Integer.parseInt(ctx.val().num().getText())));
				else if(ctx.CONST().getText().equals("neq")) 
					store.impose(new XneqC(a,Integer.parseInt(ctx.val().num().getText())));
				else if(ctx.CONST().getText().equals("lteq")) 
					store.impose(new XlteqC(a,Integer.parseInt(ctx.val().num().getText())));
				else if(ctx.CONST().getText().equals("lt")) 
					store.impose(new XltC(a,Integer.parseInt(ctx.val().num().getText())));
				else if(ctx.CONST().getText().equals("gteq")) 
					store.impose(new XgteqC(a,Integer.parseInt(ctx.val().num().getText())));
				else if(ctx.CONST().getText().equals("gt")) 
					store.impose(new XgtC(a,Integer.parseInt(ctx.val().num().getText())));
			}
		} else {
			throw new RuntimeException("constraint not supported:" + ctx.getText());
		}
	}

	@Override 
	public void enterArith(@NotNull HcaspParser.ArithContext ctx) {
		// Expects two variable operands and a result that must be a variable; if val holds a
		// number, varname() is null and the call throws a NullPointerException before the checks
		// below.
		IntVar a = vars.get(ctx.varname(0).getText());
		IntVar b = vars.get(ctx.varname(1).getText());
		IntVar c = vars.get(ctx.val().varname().getText());

		if(a == null)
			throw new RuntimeException("first variable not found:" + ctx.getText());
		if(b == null)
			throw new RuntimeException("second variable not found:" + ctx.getText());
		if(c == null)
			throw new RuntimeException("third variable not found:" + ctx.getText());

		// Only eq is accepted as the relation between the expression and its result.
		if(!ctx.CONST(1).getText().equals("eq")) {
			throw new RuntimeException("constraint not supported:" + ctx.getText());
		} else {
			// plus, mult and exp map directly to a op b = c, for example 2 exp 3 eq c gives c = 8.
			if(ctx.CONST(0).getText().equals("plus"))
				store.impose(new XplusYeqZ(a,b,c));
			else if (ctx.CONST(0).getText().equals("mult"))
				store.impose(new XmulYeqZ(a,b,c));
			else if(ctx.CONST(0).getText().equals("exp"))
				store.impose(new XexpYeqZ(a,b,c));
			else if(ctx.CONST(0).getText().equals("minus")) 
				store.impose(new XplusYeqZ(b,c,a));
			else if(ctx.CONST(0).getText().equals("div"))
				store.impose(new XmulYeqZ(b,c,a));
			else {
				throw new RuntimeException("constraint not supported:" + ctx.getText());				
			}
		}
	}

	@Override 
	public void enterGlobal(@NotNull HcaspParser.GlobalContext ctx) {
		if(ctx.CONST().getText().equals("alldiff")) {
			// When the set resolves to nothing, no constraint is imposed and no error is raised;
			// sum, max, min and gcc behave the same way.
			IntVar[] v = varVectors.getVariableVector(ctx.varset(0));
			if(v != null)
				store.impose(new Alldiff(v));
		} else if (ctx.CONST().getText().equals("sum")) {
			IntVar[] v = varVectors.getVariableVector(ctx.varset(0));
			// The result operand is looked up by name but not checked, so an undeclared result
			// variable reaches the constraint as null.
			IntVar s = vars.get(ctx.val(0).varname().getText());
			if(v != null)
				store.impose(new Sum(v,s));
		} else if (ctx.CONST().getText().equals("max")) {
			IntVar[] v = varVectors.getVariableVector(ctx.varset(0));
			IntVar s = vars.get(ctx.val(0).varname().getText());
			if(v != null)
				store.impose(new Max(v,s));
		} else if (ctx.CONST().getText().equals("min")) {
			IntVar[] v = varVectors.getVariableVector(ctx.varset(0));
			IntVar s = vars.get(ctx.val(0).varname().getText());
			if(v != null)
				store.impose(new Min(v,s));
		} else if (ctx.CONST().getText().equals("gcc")) {
			// The second set gives the occurrence-count variables for the values in the domains of
			// the first set.
			IntVar[] v = varVectors.getVariableVector(ctx.varset(0));
			IntVar[] c = varVectors.getVariableVector(ctx.varset(1));
			if(v != null)
				store.impose(new GCC(v,c));
		} else if (ctx.CONST().getText().equals("count")) {
			IntVar[] v = varVectors.getVariableVector(ctx.varset(0));
			IntVar c = vars.get(ctx.val(0).varname().getText());
			// Imposes that exactly c variables of the set take the literal value i; an unresolved
			// set only prints a message to standard error.
			int i = Integer.parseInt(ctx.val(1).num().getText());
			if(v != null) {
				store.impose(new Count(v,c,i));
			} else
				System.err.println("varVector is null: " + ctx.getText());
		} else if (ctx.CONST().getText().equals("cumulative")) {
			// Sets one, two and three are passed in that order together with the variable d; all
			// three must resolve and have equal length, or an exception names the failing check.
			IntVar[] a = varVectors.getVariableVector(ctx.varset(0));
			IntVar[] b = varVectors.getVariableVector(ctx.varset(1));
			IntVar[] c = varVectors.getVariableVector(ctx.varset(2));
			IntVar d = vars.get(ctx.val(0).varname().getText());

			if(a == null) 
				throw new RuntimeException("cumulative: first variable vector not found");
			if(b == null)
				throw new RuntimeException("cumulative: second variable vector not found");
			if(a.length != b.length) 
				throw new RuntimeException("cumulative: first and second variable vector not of equal size");
			if(c == null) 
				throw new RuntimeException("cumulative: third variable vector not found");
			if(b.length != c.length)
				throw new RuntimeException("cumulative: second and third variable vector not of equal size " + b.length + " " + c.length);
			if(d == null)
				throw new RuntimeException("cumulative: variable not found" + ctx.val(0).varname().getText());

			store.impose(new Cumulative(a, b, c, d, true, true, false));
		} else if (ctx.CONST().getText().equals("element")) {
			// Imposes vec[index] = value, with vec built from the resolved set; all three parts
			// must resolve.
			IntVar index = vars.get(ctx.val(0).varname().getText());
			IntVar[] vec = varVectors.getVariableVector(ctx.varset(0));
			IntVar value = vars.get(ctx.val(1).varname().getText());

			if(index == null)
				throw new RuntimeException("element: index variable not found");
			if(vec == null)
				throw new RuntimeException("element: variable vector not found");
			if(value == null)
				throw new RuntimeException("element: value variable not found");

			store.impose(new Element(index, vec, value));
		} else if (ctx.CONST().getText().equals("binpacking")) {
			IntVar[] a = varVectors.getVariableVector(ctx.varset(0));
			IntVar[] b = varVectors.getVariableVector(ctx.varset(1));
			IntVar[] c = varVectors.getVariableVector(ctx.varset(2));

			if(a == null) 
				throw new RuntimeException("binpacking: first variable vector not found");
			if(b == null)
				throw new RuntimeException("binpacking: second variable vector not found");
			if(c == null) 
				throw new RuntimeException("binpacking: third variable vector not found");

			// extract integer value from third parameter
			int[] size = new int[c.length];
			for(int i=0;i<size.length;i++) {
				size[i] = c[i].min();
			}

			store.impose(new Binpacking(a,b,size));
		} else {
			throw new RuntimeException("constraint not supported:" + ctx.getText());
		}
	}

	@Override 
	public void enterValsel(@NotNull HcaspParser.ValselContext ctx) {
		String h = ctx.CONST(0).getText();
		// Without a variable set the heuristic becomes the default for all variables; with a set
		// it is attached to each variable of that set.
		if(ctx.varset() == null) {
			if(h.equals("indomainMin") || h.equals("indomainMiddle") || h.equals("indomainMax") || h.equals("indomainRandom")) {
				System.out.println(h);
				valSelect.addDefault(h);
			} else if (h.equals("indomainPreferred")) {
				String h1 = "indomainMin";
				if(ctx.CONST(1) != null)
					h1 = ctx.CONST(1).getText();
				System.out.println(h + "-" + h1);
				valSelect.addDefault(h, h1);
			} else {
				throw new RuntimeException("heuristic not supported:" + ctx.CONST(0).getText()); 
			}
		} else {
			// The heuristic name is checked inside the loop, so an unsupported name in a set that
			// resolves to no variables is not reported.
			IntVar[] vararr = varVectors.getVariableVector(ctx.varset());
			if(vararr != null) {
				for(IntVar v : vararr) {
					if(h.equals("indomainMin") || h.equals("indomainMiddle") || h.equals("indomainMax") || h.equals("indomainRandom")) 
						valSelect.addVariable(v, h);
					else if (h.equals("indomainPreferred")) {
						String h1 = "indomainMin";
						if(ctx.CONST(1) != null)
							h1 = ctx.CONST(1).getText();
						valSelect.addVariable(v, h, h1);
					} else {
						throw new RuntimeException("heuristic not supported:" + ctx.CONST(0).getText()); 
					}
				}
			}
		}
	}

	@Override 
	public void enterVarsel(@NotNull HcaspParser.VarselContext ctx) { 
		// Each later variable-selection directive replaces the heuristic chosen by an earlier one.
		if(ctx.CONST(0).getText().equals("smallestDomain")) {
			System.out.println("varsel:smallestDomain");
			varSelect = new SmallestDomain<IntVar>();
		} else if (ctx.CONST(0).getText().equals("largestDomain")) {
			System.out.println("varsel:largestDomain");
			varSelect = new LargestDomain<IntVar>();
		} else if (ctx.CONST(0).getText().equals("smallestMin")) {
			System.out.println("varsel:smallestMin");
			varSelect = new SmallestMin<IntVar>();
		} else if (ctx.CONST(0).getText().equals("smallestMax")) {
			System.out.println("varsel:smallestMax");
			varSelect = new SmallestMax<IntVar>();
		} else if (ctx.CONST(0).getText().equals("mostConstrainedStatic")) {
			System.out.println("varsel:mostConstrainedStatic");
			varSelect = new MostConstrainedStatic<IntVar>();
		} else if (ctx.CONST(0).getText().equals("mostConstrainedDynamic")) {
			System.out.println("varsel:mostConstrainedDynamic");
			varSelect = new MostConstrainedDynamic<IntVar>();
		} else if (ctx.CONST(0).getText().equals("maxRegret")) {
			System.out.println("varsel:maxRegret");
			varSelect = new MaxRegret<IntVar>();
		} else if (ctx.CONST(0).getText().equals("weightedDegree")) {
			System.out.println("varsel:weightedDegree");
			varSelect = new WeightedDegree<IntVar>();
		} else if (ctx.CONST(0).getText().equals("priority")) {
			System.out.println("varsel:priority");
			varSelPrio = true;
		} else {
			throw new RuntimeException("heuristic not supported:" + ctx.CONST(0).getText()); 
		}

		// The tie-break heuristic is optional and accepts the same names as the main one except
		// priority.
		if(ctx.CONST(1) != null) {
			if(ctx.CONST(1).getText().equals("smallestDomain")) {
				System.out.println("tiebreak:smallestDomain");
				varSelectTieBreak = new SmallestDomain<IntVar>();
			} else if (ctx.CONST(1).getText().equals("largestDomain")) {
				System.out.println("tiebreak:largestDomain");
				varSelectTieBreak = new LargestDomain<IntVar>();
			} else if (ctx.CONST(1).getText().equals("smallestMin")) {
				System.out.println("tiebreak:smallestMin");
				varSelectTieBreak = new SmallestMin<IntVar>();
			} else if (ctx.CONST(1).getText().equals("smallestMax")) {
				System.out.println("tiebreak:smallestMax");
				varSelectTieBreak = new SmallestMax<IntVar>();
			} else if (ctx.CONST(1).getText().equals("mostConstrainedStatic")) {
				System.out.println("tiebreak:mostConstrainedStatic");
				varSelectTieBreak = new MostConstrainedStatic<IntVar>();
			} else if (ctx.CONST(1).getText().equals("mostConstrainedDynamic")) {
				System.out.println("tiebreak:mostConstrainedDynamic");
				varSelectTieBreak = new MostConstrainedDynamic<IntVar>();
			} else if (ctx.CONST(1).getText().equals("maxRegret")) {
				System.out.println("tiebreak:maxRegret");
				varSelectTieBreak = new MaxRegret<IntVar>();
			} else if (ctx.CONST(1).getText().equals("weightedDegree")) {
				System.out.println("tiebreak:weightedDegree");
				varSelectTieBreak = new WeightedDegree<IntVar>();
			} else {
				throw new RuntimeException("heuristic not supported:" + ctx.CONST(1).getText()); 
			}
		}
	}

	@Override
	public void enterPrefer(@NotNull HcaspParser.PreferContext ctx) {
		// A preference restricts nothing in the store; it is handed to the value selector, which
		// can use it when choosing values.
		IntVar var = vars.get(ctx.varname().getText());
		IntVar val = null;
		int prio = Integer.MIN_VALUE;
		String rel = ctx.CONST().getText();

		// The relation is validated before the variables are resolved, so an unsupported relation
		// is reported even when the names are undeclared.
		if(!(rel.equals("eq") || rel.equals("neq") ||
				rel.equals("lteq") || rel.equals("lt") ||
				rel.equals("gteq") || rel.equals("gt")))
			throw new RuntimeException("relation not supported:" + ctx.getText());
		if(var == null)
			throw new RuntimeException("first variable not found:" + ctx.getText());
		if(ctx.val().varname() != null) {
			val = vars.get(ctx.val().varname().getText());
			if(val == null)
				throw new RuntimeException("second variable not found:" + ctx.getText());
		}

		// Without a priority the preference gets Integer.MIN_VALUE, the same lowest priority used
		// for undeclared variable priorities.
		if(ctx.num() != null)
			prio = Integer.parseInt(ctx.num().getText());

		// The right side decides the overload: a declared variable or the parsed literal.
		if(val != null) {
			valSelect.addPrefVal(var, rel, val, prio);
		} else {
			valSelect.addPrefVal(var, rel, Integer.parseInt(ctx.val().num().getText()), prio);
		}
	}

	/**
	 * Builds one antecedent term of a conditional without imposing it, because the terms are
	 * combined into a larger constraint by enterWenn.
	 */
	private PrimitiveConstraint buildConstraint(HcaspParser.AnteContext ctx) {
		PrimitiveConstraint constraint;
		String op = ctx.CONST().getText();
		if(op.equals("eq") || op.equals("neq") ||
				op.equals("lt") || op.equals("lteq") ||
				op.equals("gt") || op.equals("gteq")) {

			IntVar a = vars.get(ctx.varname().getText());
			if(a == null)
				throw new RuntimeException("first variable not found:" + ctx.getText());

			if(ctx.val().num() != null) {
				int n = Integer.parseInt(ctx.val().num().getText());
				if(op.equals("neq"))
					constraint = new XneqC(a, n);
				else if(op.equals("lteq")) 
					constraint = new XlteqC(a, n);
				else if(op.equals("lt")) 
					constraint = new XltC(a, n);
				else if(op.equals("gteq")) 
					constraint = new XgteqC(a, n);
				else if(op.equals("gt"))
					constraint = new XgtC(a, n);
				else
					constraint = new XeqC(a, n);
			} else {
				IntVar b = vars.get(ctx.val().varname().getText());
				if(b == null)
					throw new RuntimeException("second variable not found:" + ctx.getText());

				if(op.equals("neq"))
					constraint = new XneqY(a, b);
				else if(op.equals("lteq")) 
					constraint = new XlteqY(a, b);
				else if(op.equals("lt")) 
					constraint = new XltY(a, b);
				else if(op.equals("gteq")) 
					constraint = new XgteqY(a, b);
				else if(op.equals("gt"))
					constraint = new XgtY(a, b);
				else
					constraint = new XeqY(a, b);
			} 
		} else {
			throw new RuntimeException("constraint not supported:" + ctx.getText());
		}
		return constraint;
	}
	
	/**
	 * Same translation for a consequent term; a separate method is needed because consequent and
	 * antecedent nodes are distinct parser context types.
	 */
	private PrimitiveConstraint buildConstraint(HcaspParser.SuccContext ctx) {
		PrimitiveConstraint constraint;
		String op = ctx.CONST().getText();
		if(op.equals("eq") || op.equals("neq") ||
				op.equals("lt") || op.equals("lteq") ||
				op.equals("gt") || op.equals("gteq")) {

			IntVar a = vars.get(ctx.varname().getText());
			if(a == null)
				throw new RuntimeException("first variable not found:" + ctx.getText());

			if(ctx.val().num() != null) {
				int n = Integer.parseInt(ctx.val().num().getText());
				if(op.equals("neq"))
					constraint = new XneqC(a, n);
				else if(op.equals("lteq")) 
					constraint = new XlteqC(a, n);
				else if(op.equals("lt")) 
					constraint = new XltC(a, n);
				else if(op.equals("gteq")) 
					constraint = new XgteqC(a, n);
				else if(op.equals("gt"))
					constraint = new XgtC(a, n);
				else
					constraint = new XeqC(a, n);
			} else {
				IntVar b = vars.get(ctx.val().varname().getText());
				if(b == null)
					throw new RuntimeException("second variable not found:" + ctx.getText());

				if(op.equals("neq"))
					constraint = new XneqY(a, b);
				else if(op.equals("lteq")) 
					constraint = new XlteqY(a, b);
				else if(op.equals("lt")) 
					constraint = new XltY(a, b);
				else if(op.equals("gteq")) 
					constraint = new XgteqY(a, b);
				else if(op.equals("gt"))
					constraint = new XgtY(a, b);
				else
					constraint = new XeqY(a, b);
			} 
		} else {
			throw new RuntimeException("constraint not supported:" + ctx.getText());
		}
		return constraint;
	}

	@Override
	public void enterWenn(@NotNull HcaspParser.WennContext ctx) {
		// build antecedent
		List<HcaspParser.AnteContext> anteCons = ctx.ante();
		PrimitiveConstraint[] ante = new PrimitiveConstraint[anteCons.size()];
		for(int i=0;i<anteCons.size();i++)
			ante[i] = buildConstraint(anteCons.get(i));
		And and = new And(ante);

		// build succedent
		List<HcaspParser.SuccContext> succCons = ctx.succ();
		PrimitiveConstraint[] succ = new PrimitiveConstraint[succCons.size()];
		for(int i=0;i<succCons.size();i++)
			succ[i] = buildConstraint(succCons.get(i));
		Or or = new Or(succ);
		
		// Example: antecedents x eq 1 and y gt 2 with consequent z neq 0 impose: if x = 1 and y >
		// 2, then z ≠ 0. A rule with no antecedent gives an And of zero terms.
		store.impose(new IfThen(and,or));
	}
	
	@Override 
	public void enterTimeout(@NotNull HcaspParser.TimeoutContext ctx) { 
		// A later timeout directive overwrites an earlier one; the value is only stored here and
		// applied by the caller.
		timeout = Long.parseLong(ctx.num().getText());
		System.out.println("csp timeout = " + timeout);
	}

	/**
	 * All work happens in enter methods, so the exit callbacks and the remaining enter callbacks
	 * are kept empty only to meet the listener interface.
	 */
	@Override
	public void exitWenn(@NotNull HcaspParser.WennContext ctx) {
	}
	
	@Override 
	public void enterVal(@NotNull HcaspParser.ValContext ctx) { 
	}

	@Override 
	public void exitVal(@NotNull HcaspParser.ValContext ctx) { }
	@Override 
	public void exitArith(@NotNull HcaspParser.ArithContext ctx) { }
	@Override 
	public void exitVar(@NotNull HcaspParser.VarContext ctx) { }
	@Override 
	public void exitGlobal(@NotNull HcaspParser.GlobalContext ctx) { }
	@Override 
	public void enterVarset(@NotNull HcaspParser.VarsetContext ctx) { }
	@Override 
	public void exitVarset(@NotNull HcaspParser.VarsetContext ctx) { }
	@Override 
	public void enterNum(@NotNull HcaspParser.NumContext ctx) { }
	@Override 
	public void exitNum(@NotNull HcaspParser.NumContext ctx) { }
	@Override 
	public void exitValsel(@NotNull HcaspParser.ValselContext ctx) { }
	@Override 
	public void exitSearch(@NotNull HcaspParser.SearchContext ctx) { }
	@Override 
	public void exitConstr(@NotNull HcaspParser.ConstrContext ctx) { }
	@Override 
	public void exitVarsel(@NotNull HcaspParser.VarselContext ctx) { }
	@Override 
	public void enterVarname(@NotNull HcaspParser.VarnameContext ctx) { }
	@Override 
	public void exitVarname(@NotNull HcaspParser.VarnameContext ctx) { }
	@Override 
	public void enterCsp(@NotNull HcaspParser.CspContext ctx) { }
	@Override 
	public void exitCsp(@NotNull HcaspParser.CspContext ctx) { }
	/**
	 * Generic callbacks run for every node, but nothing here depends on them, because each
	 * directive is handled in full by its own enter method.
	 */
	@Override 
	public void enterEveryRule(@NotNull ParserRuleContext ctx) { }
	@Override 
	public void exitEveryRule(@NotNull ParserRuleContext ctx) { }
	@Override 
	public void visitTerminal(@NotNull TerminalNode node) { }
	@Override 
	public void visitErrorNode(@NotNull ErrorNode node) { }
	@Override 
	public void enterArg(@NotNull HcaspParser.ArgContext ctx) { }
	@Override 
	public void exitArg(@NotNull HcaspParser.ArgContext ctx) { }
	@Override
	public void exitPrefer(@NotNull HcaspParser.PreferContext ctx) { }
	@Override 
	public void enterAll(@NotNull HcaspParser.AllContext ctx) { }
	@Override 
	public void exitAll(@NotNull HcaspParser.AllContext ctx) { }
	@Override 
	public void exitSucc(@NotNull HcaspParser.SuccContext ctx) { }
	@Override 
	public void exitAnte(@NotNull HcaspParser.AnteContext ctx) { }
	@Override 
	public void enterSucc(@NotNull HcaspParser.SuccContext ctx) { }
	@Override 
	public void enterAnte(@NotNull HcaspParser.AnteContext ctx) { }
	@Override 
	public void exitTimeout(@NotNull HcaspParser.TimeoutContext ctx) { }
}
