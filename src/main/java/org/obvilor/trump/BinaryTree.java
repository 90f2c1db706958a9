/*
 * Keeps items in an unbalanced binary search tree keyed by an int weight and used as a priority
 * queue. popLowest removes the leftmost node and popHighest the rightmost, and each splices that
 * node's one remaining child into its place. The public methods synchronize on the tree, so
 * several threads may add and pop.
 */
package org.obvilor.trump;

public class BinaryTree<E> {
	Node root;
	
	public synchronized void add(E data, int weight){
		Node n=new Node(data, weight);
		if(root==null)
			root=n;
		else
			root.add(n);
	}
	
	public synchronized boolean isEmpty(){
		return root==null;
	}
	
	public synchronized E popHighest(){
		Node n;
		if(root==null)
			n=null;
		else{
			n=root.popRight();
			if(n==null){
				n=root;
				root=n.left;
			}
		}
		return n==null?null:n.data;
	}
	
	public synchronized E popLowest(){
		Node n;
		if(root==null)
			n=null;
		else{
			n=root.popLeft();
			if(n==null){
				n=root;
				root=n.right;
			}
		}
		return n==null?null:n.data;
	}
	
	@Override
	public String toString(){
		return isEmpty()?"empty":root.toString();
	}
	
	private class Node{
		Node left, right;
		E data;
		int weight;
		
		public Node(E data, int weight){
			this.data=data;
			this.weight=weight;
		}
		
		public void add(Node n){
			// Equal weights go left, so among ties popLowest takes the newest first: adding A, B
			// and C all at weight 5 pops C, then B, then A.
			if(n.weight<=weight){
				if(left==null)
					left=n;
				else
					left.add(n);
			}else{
				if(right==null)
					right=n;
				else
					right.add(n);
			}
		}
		
		public Node popRight(){
			Node n;
			if(right==null)
				n=null;
			else{
				n=right.popRight();
				if(n==null){
					n=right;
					right=right.left;
				}
			}
			return n;
		}
		
		public Node popLeft(){
			Node n;
			if(left==null)
				n=null;
			else{
				n=left.popLeft();
				if(n==null){
					n=left;
					left=left.right;
				}
			}
			return n;
		}
		
		@Override
		public String toString(){
			String leftString=left!=null?left.toString():"";
			String rightString=right!=null?right.toString():"";
			return leftString+" "+data.toString()+" "+rightString;
		}
	}
}
