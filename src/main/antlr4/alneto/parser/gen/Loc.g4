// Local types. Alternatives listed first bind tightest: '.' before '|' before '+'.
grammar Loc;

file : loc EOF ;

loc
    : '[' p=ID ',' q=ID ']' '!' (l=ID ('(' y=(ID | TYPE) ')')?)?  # send
    | '[' p=ID ',' q=ID ']' '?' (l=ID ('(' y=(ID | TYPE) ')')?)?  # recv
    | '<' p=ID ',' q=ID '>'                                        # epsi
    | '1'                                                          # one
    | vName=ID                                                     # var
    | '(' 'mu' vName=ID lBody=loc ')'                              # mu
    | '(' l=loc ')'                                                # prec
    | l1=loc '.' l2=loc                                            # seq
    | l1=loc '|' l2=loc                                            # par
    | l1=loc '+' l2=loc                                            # alt
    ;

// A dotted Java type such as java.lang.String; the '.' of sequencing needs white space around it.
TYPE : ID_ ('.' ID_)+ ;
ID : ID_ ;
fragment ID_ : [a-zA-Z_] [a-zA-Z0-9_]* ;
WS : [ \t\r\n]+ -> skip ;
