/*
 * Expands a protocol script into one Glob term. visitScr checks the header, records type aliases
 * for the java target, and registers the main and auxiliary protocols by name. It then binds the
 * main protocol's role names to new Role objects in a root frame. A stack of frames maps the role
 * names visible in the current protocol to actual Roles. Each do call resolves its arguments in
 * the caller's frame, binds them to the callee's parameters, and expands the callee in that new
 * frame. visitMain wraps every expanded body in a Mu named after the protocol and its actual
 * roles, and a do that reaches the same name again while the body is still open becomes a Var.
 */
package alneto.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import alneto.Util;
import alneto.parser.gen.ScrBaseVisitor;
import alneto.parser.gen.ScrParser;
import alneto.terms.Role;
import alneto.terms.glob.Glob;
import alneto.terms.glob.GlobFactory;
import alneto.terms.glob.act.Comm;

public class ScrVisitor extends ScrBaseVisitor<Glob> {

    private final GlobFactory factory = GlobFactory.instance;
    /**
     * Maps each declared type alias to the type name it stands for.
     */
    private final Map<String, String> types = new HashMap<>();
    /**
     * Maps each protocol name to its declaration, the main protocol included, for lookup by do
     * calls.
     */
    private final Map<String, ScrParser.MainContext> aux = new HashMap<>();
    /**
     * Mu variable names opened by the protocols being expanded. A name is removed again once its
     * body is visited, so a later call outside that body expands the protocol anew.
     */
    private final Set<String> vNames = new HashSet<>();

    /**
     * The top frame maps role names as written in the protocol being expanded to the Roles they
     * stand for. visitScr pushes the root frame and each do call pushes one more.
     */
    private final Stack<Map<String, Role>> stack = new Stack<>();

    public static void main(String[] args) throws IOException {
        Glob g = Util.parseScr("/Users/someone/Desktop/alneto/src/test/alneto/Temp.scr");
        System.out.println(g);
    }

    @Override
    public Glob visitBodyChoice(ScrParser.BodyChoiceContext ctx) {
        ArrayList<Glob> operands = new ArrayList<>();

        for (ScrParser.BodySeqContext seq : ctx.bodySeq()) {
            Glob g1 = visit(seq);
            operands.add(g1);
        }

        return factory.makeAltFlat(operands);
    }

    @Override
    public Glob visitBodyComm(ScrParser.BodyCommContext ctx) {
        Map<String, Role> frame = stack.peek();

        String pText = ctx.p.getText();
        String qText = ctx.q.getText();

        if (!frame.containsKey(pText)) {
            // A communication may only use roles that the current protocol declares as parameters.
            throw new IllegalArgumentException("used but not declared: " + pText);
        }

        if (!frame.containsKey(qText)) {
            throw new IllegalArgumentException("used but not declared: " + qText);
        }

        Role p = frame.get(pText);
        Role q = frame.get(qText);
        String l = (ctx.l == null) ? "" : ctx.l.getText();
        String y = (ctx.y == null) ? "" : ctx.y.getText();
        // A type name that was declared as an alias is replaced by its declared name. Any other
        // text is kept as written.
        y = types.getOrDefault(y, y);

        return new Comm(p, q, l, y);
    }

    @Override
    public Glob visitBodyDo(ScrParser.BodyDoContext ctx) {
        Map<String, Role> frame = stack.peek();
        LinkedHashMap<String, Role> framePrime = new LinkedHashMap<>();

        String name = ctx.name.getText();

        if (!aux.containsKey(name)) {
            throw new IllegalArgumentException("used but not declared: " + name);
        }

        ScrParser.MainContext auxMain = aux.get(name);

        int n;

        // The call must pass exactly as many roles as the callee declares.
        if ((n = ctx.role().size()) != auxMain.role().size()) {
            throw new IllegalArgumentException("number of parameters mismatch");
        }

        for (int i = 0; i < n; ++i) {
            String argText = ctx.role(i).getText();
            String paramText = auxMain.role(i).getText();

            if (!frame.containsKey(argText)) {
                throw new IllegalArgumentException("used but not declared: " + argText);
            }

            // The callee's parameter name is bound to the caller's Role, so renamings compose
            // across nested calls. Two parameters may end up bound to the same Role.
            framePrime.put(paramText, frame.get(argText));
        }

        // The callee sees only its own parameters. Popping afterwards restores the caller's frame
        // for the rest of the caller's body.
        stack.push(framePrime);
        Glob g = visit(auxMain);
        stack.pop();

        return g;
    }

    @Override
    public Glob visitBodyPar(ScrParser.BodyParContext ctx) {
        ArrayList<Glob> operands = new ArrayList<>();

        for (ScrParser.BodySeqContext seq : ctx.bodySeq()) {
            Glob g1 = visit(seq);
            operands.add(g1);
        }

        return factory.makeParFlat(operands);
    }

    @Override
    public Glob visitBodySeq(ScrParser.BodySeqContext ctx) {
        ArrayList<Glob> operands = new ArrayList<>();

        for (ScrParser.BodyContext body : ctx.body()) {
            Glob g1 = visit(body);
            operands.add(g1);
        }

        return factory.makeSeqFlat(operands);
    }

    @Override
    public Glob visitMain(ScrParser.MainContext ctx) {
        Map<String, Role> frame = stack.peek();
        StringBuilder vNameBuilder = new StringBuilder();

        vNameBuilder.append(ctx.name.getText());

        for (ScrParser.RoleContext roleCtx : ctx.role()) {
            String roleText = roleCtx.getText();

            Role role = frame.get(roleText);

            if (role == null) {
                throw new RuntimeException();
            }

            // The variable name joins the protocol name with each bound Role. For example,
            // protocol P with roles that print as A and B gives P_A_B, so the same protocol called
            // with other roles gets a different name.
            vNameBuilder.append("_").append(role);
        }

        String vName = vNameBuilder.toString();

        // The name is still open because this protocol with these roles is already being expanded
        // further up. Emitting a Var loops back to that enclosing Mu instead of expanding again
        // without end.
        if (vNames.contains(vName)) {
            return factory.makeVar(vName);
        }

        vNames.add(vName);

        Glob gBody = visit(ctx.bodySeq());
        // The name is closed again after its body is visited, so a later call outside this body
        // produces a fresh Mu.
        vNames.remove(vName);
        return factory.makeMu(vName, gBody);
    }

    @Override
    public Glob visitScr(ScrParser.ScrContext ctx) {
        String moduleName = ctx.module.getText();
        String mainName = ctx.main().name.getText();

        // The main protocol must carry the module's name, or the script is rejected.
        if (!moduleName.equals(mainName)) {
            throw new IllegalArgumentException("module name and main global " +
                                                "protocol name must be the same");
        }

        for (ScrParser.TypeContext typeCtx : ctx.type()) {
            String lang = typeCtx.lang.getText();
            String name = typeCtx.name.getText();
            String alias = typeCtx.alias.getText();

            // Only declarations for the java target are accepted. Any other target throws.
            if (!lang.equals("java")) {
                throw new IllegalArgumentException("unsupported target " +
                                                    "language: " + lang);
            }

            types.put(alias, name);
        }

        // The main protocol is registered first, so do can call it recursively, and an auxiliary
        // protocol with the main's name counts as multiply declared.
        aux.put(mainName, ctx.main());

        for (ScrParser.AuxContext auxCtx : ctx.aux()) {
            String auxName = auxCtx.main().name.getText();

            if (aux.containsKey(auxName)) {
                throw new IllegalArgumentException("multiply " +
                                                    "declared: " + auxName);
            }

            aux.put(auxName, auxCtx.main());
        }

        LinkedHashMap<String, Role> frame = new LinkedHashMap<>();

        for (ScrParser.RoleContext roleCtx : ctx.main().role()) {
            String roleText = roleCtx.getText();
            // Every role of the main protocol becomes a new Role named by its own text, and this
            // root frame ends the chain of renamings.
            Role role = new Role(roleText);
            frame.put(roleText, role);
        }

        stack.push(frame);
        Glob g = visit(ctx.main());
        stack.pop();

        return g;
    }
}
