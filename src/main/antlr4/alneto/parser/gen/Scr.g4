// A subset of Scribble: one module with type declarations, a main global protocol and auxiliary
// ones.
grammar Scr;

file : scr ;

scr : 'module' module=ID ';' type* main aux* EOF ;

type : 'type' '<' lang=ID '>' name=STRING 'from' any 'as' alias=ID ';' ;

main : 'global' 'protocol' name=ID '(' 'role' role (',' 'role' role)* ')' '{' bodySeq '}' ;

aux : 'aux' main ;

bodySeq : body+ ;

body
    : l=ID '(' y=(ID | TYPE)? ')' 'from' p=ID 'to' q=ID ';'        # bodyComm
    | 'choice' 'at' role '{' bodySeq '}' ('or' '{' bodySeq '}')+    # bodyChoice
    | 'par' '{' bodySeq '}' ('and' '{' bodySeq '}')+                # bodyPar
    | 'do' name=ID '(' role (',' role)* ')' ';'                     # bodyDo
    ;

role : ID ;

any : STRING ;

// The text between the quotes, without them.
STRING : '"' ~["\r\n]* '"' { setText(getText().substring(1, getText().length() - 1)); } ;
TYPE : ID_ ('.' ID_)+ ;
ID : ID_ ;
fragment ID_ : [a-zA-Z_] [a-zA-Z0-9_]* ;
WS : [ \t\r\n]+ -> skip ;
COMMENT : ('//' ~[\r\n]* | '/*' .*? '*/') -> skip ;
