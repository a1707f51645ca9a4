package alneto.parser.gen;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link LocParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface LocVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree node of type {@link LocParser.FileContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFile(LocParser.FileContext ctx);
	/**
	 * Visit a parse tree node of type {@link LocParser.RecvContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRecv(LocParser.RecvContext ctx);
	/**
	 * Visit a parse tree node of type {@link LocParser.EpsiContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitEpsi(LocParser.EpsiContext ctx);
	/**
	 * Visit a parse tree node of type {@link LocParser.ParContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPar(LocParser.ParContext ctx);
	/**
	 * Visit a parse tree node of type {@link LocParser.VarContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitVar(LocParser.VarContext ctx);
	/**
	 * Visit a parse tree node of type {@link LocParser.PrecContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPrec(LocParser.PrecContext ctx);
	/**
	 * Visit a parse tree node of type {@link LocParser.OneContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitOne(LocParser.OneContext ctx);
	/**
	 * Visit a parse tree node of type {@link LocParser.MuContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMu(LocParser.MuContext ctx);
	/**
	 * Visit a parse tree node of type {@link LocParser.AltContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAlt(LocParser.AltContext ctx);
	/**
	 * Visit a parse tree node of type {@link LocParser.SeqContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSeq(LocParser.SeqContext ctx);
	/**
	 * Visit a parse tree node of type {@link LocParser.SendContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSend(LocParser.SendContext ctx);
}
