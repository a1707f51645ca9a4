// Global types. Alternatives listed first bind tightest: '.' before '|' before '+'.
grammar Glob;

file : glob EOF ;

glob
    : p=ID '->' q=ID (':' l=ID ('(' y=(ID | TYPE) ')')?)?  # comm
    | '1'                                                   # one
    | vName=ID                                              # var
    | '(' 'mu' vName=ID gBody=glob ')'                      # mu
    | '(' g=glob ')'                                        # prec
    | g1=glob '.' g2=glob                                   # seq
    | g1=glob '|' g2=glob                                   # par
    | g1=glob '+' g2=glob                                   # alt
    ;

// A dotted Java type such as java.lang.String; the '.' of sequencing needs white space around it.
TYPE : ID_ ('.' ID_)+ ;
ID : ID_ ;
fragment ID_ : [a-zA-Z_] [a-zA-Z0-9_]* ;
WS : [ \t\r\n]+ -> skip ;
