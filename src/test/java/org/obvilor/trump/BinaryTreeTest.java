/*
 * Checks BinaryTree as a store ordered by weight and popped from either end: toString lists the
 * items in rising weight, each with one space on either side, or "empty"; an emptied tree pops
 * null; taking out the lowest or highest node keeps its subtree; and among equal weights popLowest
 * takes the newest and popHighest the oldest.
 */
package org.obvilor.trump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BinaryTreeTest {
	/**
	 * Adds "w" plus the weight for each weight, in the given order, which the subtree cases below
	 * depend on.
	 */
	private static BinaryTree<String> tree(int... weights) {
		BinaryTree<String> tree = new BinaryTree<String>();
		for (int weight : weights)
			tree.add("w" + weight, weight);
		return tree;
	}

	@Test
	public void popsInWeightOrderFromEitherEnd() {
		BinaryTree<String> tree = tree(50, 30, 70, 20, 40, 60, 80);
		assertEquals(" w20  w30  w40  w50  w60  w70  w80 ", tree.toString());
		assertFalse(tree.isEmpty());
		assertEquals("w20", tree.popLowest());
		assertEquals("w80", tree.popHighest());
		assertEquals("w30", tree.popLowest());
		assertEquals("w70", tree.popHighest());
		assertEquals("w40", tree.popLowest());
		assertEquals("w60", tree.popHighest());
		assertEquals("w50", tree.popLowest());
		assertTrue(tree.isEmpty());
		assertEquals("empty", tree.toString());
		assertNull(tree.popLowest());
		assertNull(tree.popHighest());
	}

	@Test
	public void poppingANodeKeepsItsSubtree() {
		// The lowest node has a right subtree and the highest a left one; both must survive.
		BinaryTree<String> tree = tree(50, 10, 90, 30, 70, 20, 80);
		assertEquals("w10", tree.popLowest());
		assertEquals("w90", tree.popHighest());
		assertEquals("w20", tree.popLowest());
		assertEquals("w80", tree.popHighest());
		// The root goes when it is the extreme: its other side becomes the root.
		BinaryTree<String> rootLowest = tree(10, 30, 20);
		assertEquals("w10", rootLowest.popLowest());
		assertEquals("w20", rootLowest.popLowest());
		BinaryTree<String> rootHighest = tree(30, 10, 20);
		assertEquals("w30", rootHighest.popHighest());
		assertEquals("w20", rootHighest.popHighest());
	}

	@Test
	public void equalWeightsPopNewestFirst() {
		BinaryTree<String> tree = new BinaryTree<String>();
		// Three items share weight 5, so only the order in which they were added tells them apart.
		tree.add("first", 5);
		tree.add("second", 5);
		tree.add("third", 5);
		assertEquals("third", tree.popLowest());
		assertEquals("first", tree.popHighest());
		assertEquals("second", tree.popLowest());
	}
}
