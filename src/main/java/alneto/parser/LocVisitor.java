/*
 * Turns a parse tree of a local protocol into Loc terms, in the same way that global trees become
 * Glob terms. Send and receive take two roles plus a label and a type, either of which may be
 * missing and then becomes an empty string, while Epsi takes only the two roles. Binary parallel,
 * choice and sequence nodes are flattened: an operand that is already the same operator
 * contributes its getSubterms(), so chains become one flat node with operands in source order.
 * Bracketed terms pass their inner term through unchanged.
 */
package alneto.parser;

import java.util.ArrayList;

import alneto.parser.gen.LocBaseVisitor;
import alneto.parser.gen.LocParser;
import alneto.terms.Role;
import alneto.terms.loc.Alt;
import alneto.terms.loc.Loc;
import alneto.terms.loc.Mu;
import alneto.terms.loc.One;
import alneto.terms.loc.Par;
import alneto.terms.loc.Seq;
import alneto.terms.loc.Var;
import alneto.terms.loc.act.Epsi;
import alneto.terms.loc.act.Recv;
import alneto.terms.loc.act.Send;

public class LocVisitor extends LocBaseVisitor<Loc> {

    @Override
    public Loc visitRecv(LocParser.RecvContext ctx) {
        Role p = new Role(ctx.p.getText());
        Role q = new Role(ctx.q.getText());
        // Missing label or type tokens leave the context fields null, and here they become empty
        // strings.
        String l = (ctx.l == null) ? "" : ctx.l.getText();
        String y = (ctx.y == null) ? "" : ctx.y.getText();
        return new Recv(p, q, l, y);
    }

    @Override
    public Loc visitEpsi(LocParser.EpsiContext ctx) {
        // Epsi carries no label or type, only the two roles.
        Role p = new Role(ctx.p.getText());
        Role q = new Role(ctx.q.getText());
        return new Epsi(p, q);
    }

    @Override
    public Loc visitPar(LocParser.ParContext ctx) {
        ArrayList<Loc> l = new ArrayList<>();

        // The left operand is visited first, so its operands come before the right operand's in
        // the flat list.
        Loc l1 = visit(ctx.l1);

        if (l1 instanceof Par) {
            l.addAll(l1.getSubterms());
        } else {
            l.add(l1);
        }

        Loc l2 = visit(ctx.l2);

        if (l2 instanceof Par) {
            l.addAll(l2.getSubterms());
        } else {
            l.add(l2);
        }

        return new Par(l);
    }

    @Override
    public Loc visitVar(LocParser.VarContext ctx) {
        String vName = ctx.vName.getText();
        return new Var(vName);
    }

    @Override
    public Loc visitPrec(LocParser.PrecContext ctx) {
        // Brackets produce no node of their own.
        return visit(ctx.l);
    }

    @Override
    public Loc visitOne(LocParser.OneContext ctx) {
        return new One();
    }

    @Override
    public Loc visitMu(LocParser.MuContext ctx) {
        String vName = ctx.vName.getText();
        // The body is visited before the Mu is built, so a Var inside it uses the same name string
        // as the binder.
        Loc gBody = visit(ctx.lBody);
        return new Mu(vName, gBody);
    }

    @Override
    public Loc visitAlt(LocParser.AltContext ctx) {
        ArrayList<Loc> l = new ArrayList<>();

        Loc l1 = visit(ctx.l1);

        if (l1 instanceof Alt) {
            l.addAll(l1.getSubterms());
        } else {
            l.add(l1);
        }

        Loc l2 = visit(ctx.l2);

        if (l2 instanceof Alt) {
            l.addAll(l2.getSubterms());
        } else {
            l.add(l2);
        }

        return new Alt(l);
    }

    @Override
    public Loc visitSeq(LocParser.SeqContext ctx) {
        ArrayList<Loc> l = new ArrayList<>();

        Loc l1 = visit(ctx.l1);

        if (l1 instanceof Seq) {
            l.addAll(l1.getSubterms());
        } else {
            l.add(l1);
        }

        Loc l2 = visit(ctx.l2);

        if (l2 instanceof Seq) {
            l.addAll(l2.getSubterms());
        } else {
            l.add(l2);
        }

        return new Seq(l);
    }

    @Override
    public Loc visitSend(LocParser.SendContext ctx) {
        Role p = new Role(ctx.p.getText());
        Role q = new Role(ctx.q.getText());
        String l = (ctx.l == null) ? "" : ctx.l.getText();
        String y = (ctx.y == null) ? "" : ctx.y.getText();
        return new Send(p, q, l, y);
    }
}
