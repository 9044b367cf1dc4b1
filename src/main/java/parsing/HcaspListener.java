package parsing;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link HcaspParser}.
 */
public interface HcaspListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link HcaspParser#arith}.
	 * @param ctx the parse tree
	 */
	void enterArith(@NotNull HcaspParser.ArithContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#arith}.
	 * @param ctx the parse tree
	 */
	void exitArith(@NotNull HcaspParser.ArithContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#val}.
	 * @param ctx the parse tree
	 */
	void enterVal(@NotNull HcaspParser.ValContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#val}.
	 * @param ctx the parse tree
	 */
	void exitVal(@NotNull HcaspParser.ValContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#all}.
	 * @param ctx the parse tree
	 */
	void enterAll(@NotNull HcaspParser.AllContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#all}.
	 * @param ctx the parse tree
	 */
	void exitAll(@NotNull HcaspParser.AllContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#csp}.
	 * @param ctx the parse tree
	 */
	void enterCsp(@NotNull HcaspParser.CspContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#csp}.
	 * @param ctx the parse tree
	 */
	void exitCsp(@NotNull HcaspParser.CspContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#prefer}.
	 * @param ctx the parse tree
	 */
	void enterPrefer(@NotNull HcaspParser.PreferContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#prefer}.
	 * @param ctx the parse tree
	 */
	void exitPrefer(@NotNull HcaspParser.PreferContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#var}.
	 * @param ctx the parse tree
	 */
	void enterVar(@NotNull HcaspParser.VarContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#var}.
	 * @param ctx the parse tree
	 */
	void exitVar(@NotNull HcaspParser.VarContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#num}.
	 * @param ctx the parse tree
	 */
	void enterNum(@NotNull HcaspParser.NumContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#num}.
	 * @param ctx the parse tree
	 */
	void exitNum(@NotNull HcaspParser.NumContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#global}.
	 * @param ctx the parse tree
	 */
	void enterGlobal(@NotNull HcaspParser.GlobalContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#global}.
	 * @param ctx the parse tree
	 */
	void exitGlobal(@NotNull HcaspParser.GlobalContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#varname}.
	 * @param ctx the parse tree
	 */
	void enterVarname(@NotNull HcaspParser.VarnameContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#varname}.
	 * @param ctx the parse tree
	 */
	void exitVarname(@NotNull HcaspParser.VarnameContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#timeout}.
	 * @param ctx the parse tree
	 */
	void enterTimeout(@NotNull HcaspParser.TimeoutContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#timeout}.
	 * @param ctx the parse tree
	 */
	void exitTimeout(@NotNull HcaspParser.TimeoutContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#constr}.
	 * @param ctx the parse tree
	 */
	void enterConstr(@NotNull HcaspParser.ConstrContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#constr}.
	 * @param ctx the parse tree
	 */
	void exitConstr(@NotNull HcaspParser.ConstrContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#search}.
	 * @param ctx the parse tree
	 */
	void enterSearch(@NotNull HcaspParser.SearchContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#search}.
	 * @param ctx the parse tree
	 */
	void exitSearch(@NotNull HcaspParser.SearchContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#varset}.
	 * @param ctx the parse tree
	 */
	void enterVarset(@NotNull HcaspParser.VarsetContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#varset}.
	 * @param ctx the parse tree
	 */
	void exitVarset(@NotNull HcaspParser.VarsetContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#ante}.
	 * @param ctx the parse tree
	 */
	void enterAnte(@NotNull HcaspParser.AnteContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#ante}.
	 * @param ctx the parse tree
	 */
	void exitAnte(@NotNull HcaspParser.AnteContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#succ}.
	 * @param ctx the parse tree
	 */
	void enterSucc(@NotNull HcaspParser.SuccContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#succ}.
	 * @param ctx the parse tree
	 */
	void exitSucc(@NotNull HcaspParser.SuccContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#arg}.
	 * @param ctx the parse tree
	 */
	void enterArg(@NotNull HcaspParser.ArgContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#arg}.
	 * @param ctx the parse tree
	 */
	void exitArg(@NotNull HcaspParser.ArgContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#wenn}.
	 * @param ctx the parse tree
	 */
	void enterWenn(@NotNull HcaspParser.WennContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#wenn}.
	 * @param ctx the parse tree
	 */
	void exitWenn(@NotNull HcaspParser.WennContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#varsel}.
	 * @param ctx the parse tree
	 */
	void enterVarsel(@NotNull HcaspParser.VarselContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#varsel}.
	 * @param ctx the parse tree
	 */
	void exitVarsel(@NotNull HcaspParser.VarselContext ctx);
	/**
	 * Enter a parse tree produced by {@link HcaspParser#valsel}.
	 * @param ctx the parse tree
	 */
	void enterValsel(@NotNull HcaspParser.ValselContext ctx);
	/**
	 * Exit a parse tree produced by {@link HcaspParser#valsel}.
	 * @param ctx the parse tree
	 */
	void exitValsel(@NotNull HcaspParser.ValselContext ctx);
}
