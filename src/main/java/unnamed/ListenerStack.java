/*
 * Last-in, first-out stack of Items kept as a singly linked list: push puts a non-null Item on top
 * and ignores null, and pop returns the top Item, or null when the stack is empty.
 */
package unnamed;

import java.io.File;
import java.util.List;

public class ListenerStack {
    public static class Item {
        public int kind;
        public List<File> files;
        public String path;
    }

    public class Node {
        Item item;
        Node next;
    }

    private Node top = null;
    private int count = 0;

    public void push(Item item) {
        if (item != null) {
            Node node = new Node();
            node.item = item;
            node.next = top;
            top = node;
            count++;
        }
    }

    public Item pop() {
        if (top == null) {
            return null;
        }

        Item item = top.item;
        top = top.next;
        count--;
        return item;
    }
}
