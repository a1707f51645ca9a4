package alneto.parser.gen;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link GlobParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface GlobVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree node of type {@link GlobParser.FileContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFile(GlobParser.FileContext ctx);
	/**
	 * Visit a parse tree node of type {@link GlobParser.ParContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPar(GlobParser.ParContext ctx);
	/**
	 * Visit a parse tree node of type {@link GlobParser.VarContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitVar(GlobParser.VarContext ctx);
	/**
	 * Visit a parse tree node of type {@link GlobParser.PrecContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPrec(GlobParser.PrecContext ctx);
	/**
	 * Visit a parse tree node of type {@link GlobParser.OneContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitOne(GlobParser.OneContext ctx);
	/**
	 * Visit a parse tree node of type {@link GlobParser.MuContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMu(GlobParser.MuContext ctx);
	/**
	 * Visit a parse tree node of type {@link GlobParser.AltContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAlt(GlobParser.AltContext ctx);
	/**
	 * Visit a parse tree node of type {@link GlobParser.CommContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComm(GlobParser.CommContext ctx);
	/**
	 * Visit a parse tree node of type {@link GlobParser.SeqContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSeq(GlobParser.SeqContext ctx);
}
