/*
 * Builds and prints a recursive term for one publisher named B and k subscribers named A1 to Ak,
 * where k is 2 unless one argument gives it. Each state offers a choice. Any subscriber not yet
 * subscribed may send Sub to the publisher, which leads into a nested state with that subscriber
 * moved to the subscribed list. The publisher may send Pub to any subscribed one and loop back to
 * X. printPubSub writes the term straight to standard output, and pubSub builds the same text in a
 * StringBuilder.
 */
package alneto.generator.alneto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PubSub {

    public static void main(String[] args) {
        int k = 2;

        if (args.length == 1) {
            // A non-numeric argument makes parseInt throw NumberFormatException.
            k = Integer.parseInt(args[0]);
        }

        String publisher = "B";

        ArrayList<String> unsubscribed = new ArrayList<>();
        ArrayList<String> subscribed = new ArrayList<>();

        for (int i = 1; i <= k; ++i) {
            unsubscribed.add("A" + i);
        }

        printPubSub(publisher, unsubscribed, subscribed);

        System.out.println();
    }

    private static String pubSub(AtomicInteger nVars, String pub, List<String> unsubscribed, List<String> subscribed) {
        Collections.sort(unsubscribed);
        Collections.sort(subscribed);

        // Each subscribed role adds four spaces, so deeper states print further to the right.
        String indent = "";

        for (int i = 0; i < subscribed.size(); ++i) {
            indent += "    ";
        }

        String newLine = "\n" + indent;

        StringBuilder b = new StringBuilder();

        b.append("( mu X").append(newLine);

        // The loop walks the list by index while changing it. Removing sub and then adding it back
        // and re-sorting puts it back at index i, so the next pass reads the next name. For
        // example, with [A1, A2] the list becomes [A2], then [A2, A1], and is sorted back to [A1,
        // A2].
        for (int i = 0; i < unsubscribed.size(); ++i) {
            String sub = unsubscribed.get(i);
            b.append(i == 0 ? "  ( " : "  + ");
            b.append(sub).append("->").append(pub).append(":Sub");
            unsubscribed.remove(sub);
            subscribed.add(sub);
            // The recursive call sees sub as subscribed, so its output holds one more Pub branch
            // and one fewer Sub branch than this level.
            b.append(" . ").append(pubSub(nVars, pub, unsubscribed, subscribed)).append(newLine);
            subscribed.remove(sub);
            unsubscribed.add(sub);
            Collections.sort(unsubscribed);
        }

        for (int i = 0; i < subscribed.size(); ++i) {
            String sub = subscribed.get(i);

            // A Pub branch opens the bracketed choice only when no Sub branch has already opened
            // it.
            b.append(i == 0 && unsubscribed.isEmpty() ? "  ( " : "  + ");
            b.append(pub).append("->").append(sub).append(":Pub");
            b.append(" . X").append(newLine);
        }

        b.append(") )");

        return b.toString();
    }

    private static void printPubSub(String pub, List<String> unsubscribed, List<String> subscribed) {
        Collections.sort(unsubscribed);
        Collections.sort(subscribed);

        String indent = "";

        for (int i = 0; i < subscribed.size(); ++i) {
            indent += "    ";
        }

        String newLine = "\n" + indent;

        System.out.print("( mu X");
        System.out.print(newLine);

        // Same walk as in pubSub: remove, recurse, then restore and re-sort so that index i still
        // points at the next unsubscribed name.
        for (int i = 0; i < unsubscribed.size(); ++i) {
            String sub = unsubscribed.get(i);
            System.out.print(i == 0 ? "  ( " : "  + ");
            System.out.print(sub);
            System.out.print("->");
            System.out.print(pub);
            System.out.print(":Sub");
            unsubscribed.remove(sub);
            subscribed.add(sub);
            System.out.print(" . ");
            printPubSub(pub, unsubscribed, subscribed);
            System.out.print(newLine);
            subscribed.remove(sub);
            unsubscribed.add(sub);
            Collections.sort(unsubscribed);
        }

        for (int i = 0; i < subscribed.size(); ++i) {
            String sub = subscribed.get(i);

            System.out.print(i == 0 && unsubscribed.isEmpty() ? "  ( " : "  + ");
            System.out.print(pub);
            System.out.print("->");
            System.out.print(sub);
            System.out.print(":Pub");
            System.out.print(" . X");
            System.out.print(newLine);
        }

        System.out.print(") )");
    }
}
