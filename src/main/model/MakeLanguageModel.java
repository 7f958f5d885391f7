import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the English language model that AiTypeLoader reads from raw resources, out of a text of
 * sentences (one or more per line).
 *
 * Usage: java src/main/model/MakeLanguageModel.java src/main/model/english.txt src/main/res/raw
 *
 * Words are lowercased; "," becomes the token @@cm@@ and every sentence start or end (., !, ?)
 * the token @@st@@, as the tokenizer does. Written files, big-endian:
 *   eng_data_0    language specifics: the canned words (the five commonest sentence starts),
 *                 as a comma list
 *   eng_data_1_n  letter trie, 10 bytes a node in breadth-first order: word root index (short
 *                 + 32767, -1 = prefix only), letter, first child and parent as distances (short
 *                 + 32767, -1 = none), child count (short + 32767)
 *   eng_data_2_n  unigrams, one per word root (words in sorted order), 7 bytes: weight (byte
 *                 + 127), first bigram child (int, global index), child count (short + 32767)
 *   eng_data_3_n  bigrams grouped by first word, sorted by word, 11 bytes: letter node of the
 *                 word (int), weight, first trigram child (int, global), child count
 *   eng_data_4_n  trigrams grouped by bigram, sorted by word, 5 bytes: letter node, weight
 * Weights are 1..100 on a log scale of the counts in each table. A table is cut into chunks of
 * at most 500000 bytes, numbered from 1.
 */
public class MakeLanguageModel {

    static final String START = "@@st@@";
    static final String COMMA = "@@cm@@";
    static final int CHUNK = 500000;

    static class Node {
        TreeMap<Character, Node> children = new TreeMap<>();
        int index;
        int parent = -1;
        int wordRoot = -1;
        char letter;
    }

    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        List<List<String>> sentences = new ArrayList<>();
        Pattern token = Pattern.compile("[a-z0-9']+|[,.!?]");
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            Matcher m = token.matcher(line.toLowerCase());
            List<String> words = new ArrayList<>();
            words.add(START);
            while (m.find()) {
                String t = m.group();
                String w = t.equals(",") ? COMMA : t.matches("[.!?]") ? START : t;
                if (!(w.equals(START) && words.get(words.size() - 1).equals(START))) {
                    words.add(w);
                }
            }
            if (words.size() > 1) {
                sentences.add(words);
            }
        }

        Map<String, Integer> uni = new HashMap<>();
        Map<String, Map<String, Integer>> bi = new TreeMap<>();
        Map<String, Map<String, Integer>> tri = new TreeMap<>();
        for (List<String> s : sentences) {
            for (int i = 0; i < s.size(); i++) {
                uni.merge(s.get(i), 1, Integer::sum);
                if (i + 1 < s.size()) {
                    bi.computeIfAbsent(s.get(i), k -> new TreeMap<>()).merge(s.get(i + 1), 1, Integer::sum);
                }
                if (i + 2 < s.size()) {
                    tri.computeIfAbsent(s.get(i) + " " + s.get(i + 1), k -> new TreeMap<>()).merge(s.get(i + 2), 1, Integer::sum);
                }
            }
        }
        List<String> vocab = new ArrayList<>(uni.keySet());
        Collections.sort(vocab);
        Map<String, Integer> root = new HashMap<>();
        for (int i = 0; i < vocab.size(); i++) {
            root.put(vocab.get(i), i);
        }

        // letter trie, numbered breadth first so that each node's children are contiguous
        Node top = new Node();
        for (String w : vocab) {
            Node n = top;
            for (char c : w.toCharArray()) {
                n = n.children.computeIfAbsent(c, k -> new Node());
                n.letter = c;
            }
            n.wordRoot = root.get(w);
        }
        List<Node> order = new ArrayList<>();
        ArrayDeque<Node> queue = new ArrayDeque<>();
        queue.add(top);
        while (!queue.isEmpty()) {
            Node n = queue.poll();
            n.index = order.size();
            order.add(n);
            for (Node c : n.children.values()) {
                c.parent = n.index;
                queue.add(c);
            }
        }
        Map<String, Integer> letterNode = new HashMap<>();
        for (String w : vocab) {
            Node n = top;
            for (char c : w.toCharArray()) {
                n = n.children.get(c);
            }
            letterNode.put(w, n.index);
        }
        ByteArrayOutputStream letters = new ByteArrayOutputStream();
        DataOutputStream lo = new DataOutputStream(letters);
        for (Node n : order) {
            int first = n.children.isEmpty() ? -1 : n.children.firstEntry().getValue().index - n.index;
            lo.writeShort(n.wordRoot - 32767);
            lo.writeShort(n.letter);
            lo.writeShort(first - 32767);
            lo.writeShort(n.children.size() - 32767);
            lo.writeShort((n.parent == -1 ? -1 : n.index - n.parent) - 32767);
        }

        int biCount = 0;
        for (Map<String, Integer> m : bi.values()) {
            biCount += m.size();
        }
        int biMax = max(bi.values());
        int triMax = max(tri.values());
        int uniMax = Collections.max(uni.values());

        ByteArrayOutputStream unigrams = new ByteArrayOutputStream();
        ByteArrayOutputStream bigrams = new ByteArrayOutputStream();
        ByteArrayOutputStream trigrams = new ByteArrayOutputStream();
        DataOutputStream uo = new DataOutputStream(unigrams);
        DataOutputStream bo = new DataOutputStream(bigrams);
        DataOutputStream to = new DataOutputStream(trigrams);
        int biNext = vocab.size();
        int triNext = vocab.size() + biCount;
        for (String w1 : vocab) {
            Map<String, Integer> next = bi.getOrDefault(w1, Collections.emptyMap());
            uo.writeByte(weight(uni.get(w1), uniMax) - 127);
            uo.writeInt(next.isEmpty() ? -1 : biNext);
            uo.writeShort(next.size() - 32767);
            biNext += next.size();
            for (Map.Entry<String, Integer> e : next.entrySet()) {
                Map<String, Integer> third = tri.getOrDefault(w1 + " " + e.getKey(), Collections.emptyMap());
                bo.writeInt(letterNode.get(e.getKey()));
                bo.writeByte(weight(e.getValue(), biMax) - 127);
                bo.writeInt(third.isEmpty() ? -1 : triNext);
                bo.writeShort(third.size() - 32767);
                triNext += third.size();
                for (Map.Entry<String, Integer> t : third.entrySet()) {
                    to.writeInt(letterNode.get(t.getKey()));
                    to.writeByte(weight(t.getValue(), triMax) - 127);
                }
            }
        }

        Files.createDirectories(out);
        chunks(out, "eng_data_1", letters.toByteArray(), 10);
        chunks(out, "eng_data_2", unigrams.toByteArray(), 7);
        chunks(out, "eng_data_3", bigrams.toByteArray(), 11);
        chunks(out, "eng_data_4", trigrams.toByteArray(), 5);

        // canned words: the five commonest sentence starts
        List<Map.Entry<String, Integer>> starts = new ArrayList<>(bi.get(START).entrySet());
        starts.removeIf(e -> e.getKey().startsWith("@"));
        starts.sort((a, b) -> b.getValue() - a.getValue());
        List<String> canned = new ArrayList<>();
        for (int i = 0; i < 5 && i < starts.size(); i++) {
            String w = starts.get(i).getKey();
            canned.add(Character.toUpperCase(w.charAt(0)) + w.substring(1));
        }
        Files.write(out.resolve("eng_data_0"), String.join(",", canned).getBytes(StandardCharsets.UTF_8));
        System.out.println(vocab.size() + " words, " + biCount + " bigrams, " + (triNext - vocab.size() - biCount)
            + " trigrams, " + order.size() + " letter nodes");
    }

    static int max(Iterable<Map<String, Integer>> tables) {
        int max = 1;
        for (Map<String, Integer> m : tables) {
            for (int c : m.values()) {
                max = Math.max(max, c);
            }
        }
        return max;
    }

    static int weight(int count, int max) {
        return Math.max(1, (int) Math.round(100 * Math.log(1 + count) / Math.log(1 + max)));
    }

    static void chunks(Path out, String prefix, byte[] data, int nodeSize) throws IOException {
        int chunk = CHUNK / nodeSize * nodeSize;
        for (int i = 0, n = 1; i < data.length; i += chunk, n++) {
            byte[] part = new byte[Math.min(chunk, data.length - i)];
            System.arraycopy(data, i, part, 0, part.length);
            Files.write(out.resolve(prefix + "_" + n), part);
        }
    }
}
