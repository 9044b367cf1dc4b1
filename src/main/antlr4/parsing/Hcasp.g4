// The csp* atoms of one answer set, each ending in '.', as Filter.getFilteredCSP hands them on.
grammar Hcasp;

@parser::members {
	// a vector is a term that names 'all' among its arguments
	boolean isVector() {
		if (!_input.LT(2).getText().equals("(")) return false;
		for (int i = 3; _input.LA(i) != EOF && !_input.LT(i).getText().equals(")"); i++)
			if (_input.LT(i).getText().equals("all")) return true;
		return false;
	}
}

csp     : (var | constr | arith | global | wenn | prefer | search | varsel | valsel | timeout)* EOF ;

var     : 'cspvar(' varname ',' num ',' num (',' num)? ')' '.' ;
constr  : 'cspconstr(' varname ',' CONST ',' val ')' '.' ;
arith   : 'csparith(' varname ',' CONST ',' varname ',' CONST ',' val ')' '.' ;
global  : 'cspglobal(' CONST (',' ({isVector()}? varset | val))+ ')' '.' ;
wenn    : 'cspif(' ante (',' ante)* (',' succ)+ ')' '.' ;
ante    : 'ante(' varname ',' CONST ',' val ')' ;
succ    : 'succ(' varname ',' CONST ',' val ')' ;
prefer  : 'cspprefer(' varname ',' CONST ',' val (',' num)? ')' '.' ;
search  : 'cspsearch(' CONST ',' num (',' varset)? ')' '.' ;
varsel  : 'cspvarsel(' CONST (',' CONST)? ')' '.' ;
valsel  : 'cspvalsel(' CONST (',' CONST)? (',' varset)? ')' '.' ;
timeout : 'csptimeout(' num ')' '.' ;

varname : CONST | varset ;
varset  : CONST '(' arg (',' arg)* ')' ;
val     : varname | num ;
arg     : all | CONST | num ;
all     : 'all' ;
num     : '-'? INT ;

CONST   : [a-z_] [a-zA-Z0-9_']* ;
INT     : [0-9]+ ;
WS      : [ \t\r\n]+ -> skip ;
