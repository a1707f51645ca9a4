/*
 * Turns a parse tree of a global protocol into Glob terms. Binary parallel, choice and sequence
 * nodes are flattened. An operand that is already the same operator contributes its getSubterms()
 * instead of itself, so a Seq of a and b followed by c yields one Seq of a, b and c rather than a
 * nested one. Bracketed terms return their inner term, so brackets leave no node behind.
 */
package alneto.parser;

import java.util.ArrayList;

import alneto.parser.gen.GlobBaseVisitor;
import alneto.parser.gen.GlobParser;
import alneto.terms.Role;
import alneto.terms.glob.Alt;
import alneto.terms.glob.Glob;
import alneto.terms.glob.Mu;
import alneto.terms.glob.One;
import alneto.terms.glob.Par;
import alneto.terms.glob.Seq;
import alneto.terms.glob.Var;
import alneto.terms.glob.act.Comm;

public class GlobVisitor extends GlobBaseVisitor<Glob> {

    @Override
    public Glob visitPar(GlobParser.ParContext ctx) {
        ArrayList<Glob> l = new ArrayList<>();

        // The left operand is visited and added before the right one, which keeps the source order
        // of operands.
        Glob g1 = visit(ctx.g1);

        // Only a Par is spliced in. Other operators stay nested as a single operand.
        if (g1 instanceof Par) {
            l.addAll(g1.getSubterms());
        } else {
            l.add(g1);
        }

        Glob g2 = visit(ctx.g2);

        if (g2 instanceof Par) {
            l.addAll(g2.getSubterms());
        } else {
            l.add(g2);
        }

        return new Par(l);
    }

    @Override
    public Glob visitVar(GlobParser.VarContext ctx) {
        String vName = ctx.vName.getText();
        return new Var(vName);
    }

    @Override
    public Glob visitPrec(GlobParser.PrecContext ctx) {
        return visit(ctx.g);
    }

    @Override
    public Glob visitOne(GlobParser.OneContext ctx) {
        return new One();
    }

    @Override
    public Glob visitMu(GlobParser.MuContext ctx) {
        String vName = ctx.vName.getText();
        Glob gBody = visit(ctx.gBody);
        return new Mu(vName, gBody);
    }

    @Override
    public Glob visitAlt(GlobParser.AltContext ctx) {
        ArrayList<Glob> l = new ArrayList<>();

        Glob g1 = visit(ctx.g1);

        if (g1 instanceof Alt) {
            l.addAll(g1.getSubterms());
        } else {
            l.add(g1);
        }

        Glob g2 = visit(ctx.g2);

        if (g2 instanceof Alt) {
            l.addAll(g2.getSubterms());
        } else {
            l.add(g2);
        }

        return new Alt(l);
    }

    @Override
    public Glob visitComm(GlobParser.CommContext ctx) {
        Role p = new Role(ctx.p.getText());
        Role q = new Role(ctx.q.getText());
        // The label and the type are optional in the grammar. A missing one becomes an empty
        // string, so Comm never receives null for them.
        String l = (ctx.l == null) ? "" : ctx.l.getText();
        String y = (ctx.y == null) ? "" : ctx.y.getText();
        return new Comm(p, q, l, y);
    }

    @Override
    public Glob visitSeq(GlobParser.SeqContext ctx) {
        ArrayList<Glob> l = new ArrayList<>();

        Glob g1 = visit(ctx.g1);

        if (g1 instanceof Seq) {
            l.addAll(g1.getSubterms());
        } else {
            l.add(g1);
        }

        Glob g2 = visit(ctx.g2);

        if (g2 instanceof Seq) {
            l.addAll(g2.getSubterms());
        } else {
            l.add(g2);
        }

        return new Seq(l);
    }
}
