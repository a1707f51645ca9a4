#!/usr/bin/env python3
"""Stands in for the mCRL2 toolset, which no registry here serves: a small working replacement
of the three commands that `alneto glob --check --mcrl2 EQ` runs, for the specifications that
alneto.Util.toMCRL2 writes. Run as `mcrl2.py TOOL ARGS...`, through the executables beside it.

  mcrl22lps FILE             checks the specification and writes it on to standard output
  lps2lts IN OUT.aut         explores its state space and writes it in the Aldebaran format
  ltscompare --equivalence=EQ A.aut B.aut
                             decides EQ (none, bisim, branching-bisim, weak-bisim, weak-trace)

Errors are one line on standard error starting with "[error]", and status 1.
"""
import re
import sys
from collections import deque

TAU = ()  # the silent step is the empty multi-action


class Error(Exception):
    pass


# --- specifications: act, proc, init with allow, comm, '.', '+', '||' ---------------------------

TOKEN = re.compile(r"\s*(?:(\|\||->|[{}(),;=.+|])|([A-Za-z_][A-Za-z0-9_']*))")


def tokenize(text):
    tokens, pos = [], 0
    while text[pos:].strip():
        m = TOKEN.match(text, pos)
        if not m:
            raise Error("syntax error at '%s'" % text[pos:].strip()[:20])
        tokens.append(m.group(1) or m.group(2))
        pos = m.end()
    return tokens


class Parser:
    def __init__(self, text):
        self.tokens = tokenize(text)
        self.i = 0
        self.acts, self.procs = set(), {}

    def peek(self):
        return self.tokens[self.i] if self.i < len(self.tokens) else None

    def take(self, expected=None):
        token = self.peek()
        if token is None or (expected is not None and token != expected):
            raise Error("syntax error: expected %s, found %s" % (expected or "more input", token or "end of input"))
        self.i += 1
        return token

    def name(self):
        token = self.take()
        if not re.match(r"[A-Za-z_]", token):
            raise Error("syntax error: expected a name, found %s" % token)
        return token

    def spec(self):
        self.take("act")
        self.acts.add(self.name())
        while self.peek() == ",":
            self.take(",")
            self.acts.add(self.name())
        self.take(";")
        self.take("proc")
        bodies = []
        while self.peek() != "init":
            name = self.name()
            self.take("=")
            bodies.append((name, self.i))
            self.procs[name] = None
            self.skip_to(";")
        self.take("init")
        init = self.expr()
        self.take(";")
        if self.peek() is not None:
            raise Error("syntax error: unexpected %s" % self.peek())
        for name, start in bodies:  # parsed once every process name is known
            self.i = start
            self.procs[name] = self.expr()
            self.take(";")
        return init, self.procs

    def skip_to(self, token):
        while self.take() != token:
            pass

    def expr(self):  # '+' binds loosest, then '||', then '.'
        terms = [self.merge()]
        while self.peek() == "+":
            self.take("+")
            terms.append(self.merge())
        return terms[0] if len(terms) == 1 else ("alt", tuple(terms))

    def merge(self):
        term = self.seq()
        while self.peek() == "||":
            self.take("||")
            term = ("par", term, self.seq())
        return term

    def seq(self):
        term = self.atom()
        if self.peek() == ".":
            self.take(".")
            term = ("seq", term, self.seq())
        return term

    def atom(self):
        token = self.peek()
        if token == "(":
            self.take("(")
            term = self.expr()
            self.take(")")
            return term
        if token in ("allow", "comm"):
            self.take(token)
            self.take("(")
            self.take("{")
            entries = [self.entry(token)]
            while self.peek() == ",":
                self.take(",")
                entries.append(self.entry(token))
            self.take("}")
            self.take(",")
            term = self.expr()
            self.take(")")
            return (token, frozenset(entries) if token == "allow" else tuple(entries), term)
        name = self.name()
        if name == "tau":
            return ("act", TAU)
        if name in self.procs:
            return ("proc", name)
        return ("act", (self.action(name),))

    def action(self, name):
        if name not in self.acts:
            raise Error("undeclared action or process %s" % name)
        return name

    def multiaction(self):
        names = [self.action(self.name())]
        while self.peek() == "|":
            self.take("|")
            names.append(self.action(self.name()))
        return tuple(sorted(names))

    def entry(self, kind):
        left = self.multiaction()
        if kind == "allow":
            return left
        if len(left) < 2:
            raise Error("syntax error: a communication takes two actions or more")
        self.take("->")
        return left, self.action(self.name())


# --- state space ---------------------------------------------------------------------------------

DONE = ("done",)


def seq(first, rest):
    return rest if first == DONE else ("seq", first, rest)


def par(left, right):
    return right if left == DONE else left if right == DONE else ("par", left, right)


def communicate(rules, multiaction):
    names = list(multiaction)
    for left, right in rules:
        while all(names.count(n) >= left.count(n) for n in left):
            for n in left:
                names.remove(n)
            names.append(right)
    return tuple(sorted(names))


def steps(term, procs, expanding=frozenset()):
    """The (multi-action, next state) pairs of a term; DONE is successful termination."""
    kind = term[0]
    if kind == "act":
        return [(term[1], DONE)]
    if kind == "seq":
        return [(a, seq(t, term[2])) for a, t in steps(term[1], procs, expanding)]
    if kind == "alt":
        return [s for t in term[1] for s in steps(t, procs, expanding)]
    if kind == "par":
        left, right = steps(term[1], procs, expanding), steps(term[2], procs, expanding)
        result = [(a, par(t, term[2])) for a, t in left] + [(a, par(term[1], t)) for a, t in right]
        result += [(tuple(sorted(a + b)), par(t, u)) for a, t in left for b, u in right if a and b]
        return result
    if kind == "proc":
        if term[1] in expanding:
            raise Error("unguarded recursion in %s" % term[1])
        return steps(procs[term[1]], procs, expanding | {term[1]})
    if kind == "allow":
        return [(a, ("allow", term[1], t)) for a, t in steps(term[2], procs, expanding)
                if a == TAU or a in term[1]]
    if kind == "comm":
        return [(communicate(term[1], a), ("comm", term[1], t)) for a, t in steps(term[2], procs, expanding)]
    return []  # DONE


def explore(init, procs):
    numbers, transitions, todo = {init: 0}, [], deque([init])
    while todo:
        state = todo.popleft()
        for action, target in steps(state, procs):
            if target not in numbers:
                numbers[target] = len(numbers)
                todo.append(target)
            label = "|".join(action) if action else "tau"
            transitions.append((numbers[state], label, numbers[target]))
    return len(numbers), sorted(set(transitions))


# --- labelled transition systems -----------------------------------------------------------------

def read_aut(path):
    try:
        with open(path) as f:
            lines = [l.strip() for l in f if l.strip()]
        head = re.fullmatch(r"des\s*\(\s*(\d+)\s*,\s*(\d+)\s*,\s*(\d+)\s*\)", lines[0])
        init, count, states = int(head.group(1)), int(head.group(2)), int(head.group(3))
        transitions = []
        for line in lines[1:]:
            m = re.fullmatch(r'\(\s*(\d+)\s*,\s*"([^"]*)"\s*,\s*(\d+)\s*\)', line)
            transitions.append((int(m.group(1)), m.group(2), int(m.group(3))))
        if len(transitions) != count:
            raise ValueError
        return init, states, transitions
    except (OSError, IndexError, AttributeError, ValueError):
        raise Error("cannot read %s as an .aut file" % path)


def union(a, b):
    """Both systems in one: the states of b follow those of a."""
    offset = a[1]
    transitions = a[2] + [(s + offset, l, t + offset) for s, l, t in b[2]]
    return a[0], b[0] + offset, a[1] + b[1], transitions


def refine(states, signature):
    """Coarsest partition in which equally blocked states have equal signatures."""
    block = [0] * states
    while True:
        signatures = [(block[s], signature(s, block)) for s in range(states)]
        numbering = {}
        new = [numbering.setdefault(sig, len(numbering)) for sig in signatures]
        if len(numbering) == len(set(block)):
            return new
        block = new


def tau_closure(states, transitions):
    closure = [{s} for s in range(states)]
    changed = True
    while changed:
        changed = False
        for s, l, t in transitions:
            if l == "tau" and not closure[t] <= closure[s]:
                closure[s] |= closure[t]
                changed = True
    return closure


def successors(states, transitions):
    out = [[] for _ in range(states)]
    for s, l, t in transitions:
        out[s].append((l, t))
    return out


def strong(states, transitions):
    out = successors(states, transitions)
    return refine(states, lambda s, block: frozenset((l, block[t]) for l, t in out[s]))


def weak(states, transitions):
    closure = tau_closure(states, transitions)
    saturated = {(s, "tau", t) for s in range(states) for t in closure[s]}
    for s, l, t in transitions:
        if l != "tau":
            saturated |= {(u, l, w) for u in range(states) if s in closure[u] for w in closure[t]}
    return strong(states, saturated)


def branching(states, transitions):
    out = successors(states, transitions)

    def signature(s, block):
        seen, todo, sig = {s}, [s], set()
        while todo:  # states reached by tau steps inside s's block
            u = todo.pop()
            for l, t in out[u]:
                if l == "tau" and block[t] == block[s]:
                    if t not in seen:
                        seen.add(t)
                        todo.append(t)
                else:
                    sig.add((l, block[t]))
        return frozenset(sig)
    return refine(states, signature)


def weak_traces_equal(lts):
    init1, init2, states, transitions = lts
    closure = tau_closure(states, transitions)
    visible = {}
    for s, l, t in transitions:
        if l != "tau":
            visible.setdefault(s, []).append((l, t))

    def after(subset, label):
        return frozenset(w for u in subset for l, t in visible.get(u, []) if l == label for w in closure[t])

    def enabled(subset):
        return {l for u in subset for l, _ in visible.get(u, [])}
    start = (frozenset(closure[init1]), frozenset(closure[init2]))
    seen, todo = {start}, [start]
    while todo:
        left, right = todo.pop()
        if enabled(left) != enabled(right):
            return False
        for label in enabled(left):
            pair = (after(left, label), after(right, label))
            if pair not in seen:
                seen.add(pair)
                todo.append(pair)
    return True


EQUIVALENCES = {
    "none": "identical",
    "bisim": "strongly bisimilar",
    "branching-bisim": "branching bisimilar",
    "weak-bisim": "weakly bisimilar",
    "weak-trace": "weak trace equivalent",
}


def compare(equivalence, a, b):
    if equivalence == "none":
        return a[0] == b[0] and a[1] == b[1] and sorted(a[2]) == sorted(b[2])
    lts = union(a, b)
    if equivalence == "weak-trace":
        return weak_traces_equal(lts)
    partition = {"bisim": strong, "weak-bisim": weak, "branching-bisim": branching}[equivalence](lts[2], lts[3])
    return partition[lts[0]] == partition[lts[1]]


# --- the three commands --------------------------------------------------------------------------

def read(path):
    try:
        with open(path) as f:
            return f.read()
    except OSError as e:
        raise Error("cannot read %s: %s" % (path, e.strerror))


def mcrl22lps(args):
    text = read(args[0])
    Parser(text).spec()
    sys.stdout.write(text)


def lps2lts(args):
    text = read(args[0])
    if not text.strip():
        raise Error("empty input")
    init, procs = Parser(text).spec()
    states, transitions = explore(init, procs)
    with open(args[1], "w") as f:
        f.write("des (0,%d,%d)\n" % (len(transitions), states))
        f.writelines('(%d,"%s",%d)\n' % t for t in transitions)


def ltscompare(args):
    options = [a for a in args if a.startswith("--equivalence=")]
    files = [a for a in args if not a.startswith("--")]
    equivalence = options[0].split("=", 1)[1] if options else "bisim"
    if equivalence not in EQUIVALENCES:
        raise Error("unknown equivalence %s (one of %s)" % (equivalence, ", ".join(EQUIVALENCES)))
    if len(files) != 2:
        raise Error("usage: ltscompare --equivalence=EQ A.aut B.aut")
    equal = compare(equivalence, read_aut(files[0]), read_aut(files[1]))
    sys.stderr.write("LTSs are %s%s\n" % ("" if equal else "not ", EQUIVALENCES[equivalence]))


def main():
    tools = {"mcrl22lps": mcrl22lps, "lps2lts": lps2lts, "ltscompare": ltscompare}
    try:
        if len(sys.argv) < 2 or sys.argv[1] not in tools:
            raise Error("usage: mcrl2.py mcrl22lps|lps2lts|ltscompare ARGS")
        tools[sys.argv[1]](sys.argv[2:])
    except (Error, IndexError) as e:
        sys.stderr.write("[error] %s\n" % (e if isinstance(e, Error) else "missing argument"))
        sys.exit(1)


if __name__ == "__main__":
    main()
