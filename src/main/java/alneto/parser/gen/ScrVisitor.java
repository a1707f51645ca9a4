package alneto.parser.gen;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link ScrParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface ScrVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree node of type {@link ScrParser.FileContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFile(ScrParser.FileContext ctx);
	/**
	 * Visit a parse tree node of type {@link ScrParser.ScrContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitScr(ScrParser.ScrContext ctx);
	/**
	 * Visit a parse tree node of type {@link ScrParser.TypeContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitType(ScrParser.TypeContext ctx);
	/**
	 * Visit a parse tree node of type {@link ScrParser.MainContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMain(ScrParser.MainContext ctx);
	/**
	 * Visit a parse tree node of type {@link ScrParser.AuxContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAux(ScrParser.AuxContext ctx);
	/**
	 * Visit a parse tree node of type {@link ScrParser.BodySeqContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBodySeq(ScrParser.BodySeqContext ctx);
	/**
	 * Visit a parse tree node of type {@link ScrParser.BodyCommContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBodyComm(ScrParser.BodyCommContext ctx);
	/**
	 * Visit a parse tree node of type {@link ScrParser.BodyChoiceContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBodyChoice(ScrParser.BodyChoiceContext ctx);
	/**
	 * Visit a parse tree node of type {@link ScrParser.BodyParContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBodyPar(ScrParser.BodyParContext ctx);
	/**
	 * Visit a parse tree node of type {@link ScrParser.BodyDoContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBodyDo(ScrParser.BodyDoContext ctx);
	/**
	 * Visit a parse tree node of type {@link ScrParser.RoleContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRole(ScrParser.RoleContext ctx);
	/**
	 * Visit a parse tree node of type {@link ScrParser.AnyContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitAny(ScrParser.AnyContext ctx);
}
