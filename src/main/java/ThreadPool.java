/*
 * Runs Runnables on ten daemon worker threads behind a lazily created shared instance. Queued jobs
 * sit in a BinaryTree keyed by priority, and the lowest number runs first. addJob queues a job and
 * wakes the first idle worker, while addImportantJob hands the job straight to an idle worker and
 * queues it at priority 0 only when none is idle. After each job a worker pulls the next one
 * itself, and it waits on its own lock once the tree is empty.
 */
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.obvilor.trump.BinaryTree;

public class ThreadPool {
	private static final int CORE_THREADS=10;
	public static final int PRIORITY_HIGHEST=0;
	public static final int PRIORITY_TIER_1=10;
	public static final int PRIORITY_TIER_2=20;
	public static final int PRIORITY_TIER_3=30;
	public static final int PRIORITY_LOWEST=Integer.MAX_VALUE;
	
	private static ThreadPool instance;
	public static ThreadPool getInstance(){
		if(instance==null)
			instance=new ThreadPool();
		return instance;
	}
	
	BinaryTree<Runnable> jobList=new BinaryTree<Runnable>();
	Worker[] pool=new Worker[CORE_THREADS];
	
	private ThreadPool(){
		for(int i=0; i<pool.length; i++){
			pool[i]=new Worker(i);
			pool[i].start();
		}
	}
	
	public void addImportantJob(Runnable job){
		boolean added=false;
		for(Worker w:pool){
			added=w.addJob(job);
			if(added)
				break;
		}
		
		if(!added)
			addJob(job, PRIORITY_HIGHEST);
	}
	
	public void addJob(Runnable job, int priority){
		// Negative priorities are folded to positive, so -20 queues like 20. If no worker is idle,
		// the job stays queued until a busy worker finishes and pulls the lowest entry.
		jobList.add(job, Math.abs(priority));
		
		for(Worker w:pool){
			if(w.wake())
				break;
		}
	}
	
	public void shutdown(){
		// Clearing the instance makes the next getInstance build a fresh pool.
		instance=null;
		for(Worker w:pool){
			w.shutdown();
		}
	}
	
	private class Worker extends Thread{
		public static final int IDLE=0;
		public static final int WORKING=1;
		public static final int GETTING_JOB=2;
		public static final int HAS_JOB=3;
		
		private Object syncObject=new Object();
		private Runnable task=null;
		/**
		 * A worker starts as GETTING_JOB, so it checks the queue before it goes idle. Only IDLE
		 * lets wake or addJob hand it work.
		 */
		private AtomicInteger state=new AtomicInteger(GETTING_JOB);
		private AtomicBoolean running=new AtomicBoolean(true);
		
		public Worker(int id) {
			super("ThreadPool #"+id);
			setDaemon(true);
		}
		
		public boolean wake(){
			synchronized(syncObject){
				boolean woke;
				if(state.get()==IDLE){
					state.set(GETTING_JOB);
					// Pops under this worker's lock. If another worker has already emptied the
					// queue, task stays null and run loops back to waiting.
					task=jobList.popLowest();
					syncObject.notify();
					woke=true;
				}else
					woke=false;
				return woke;
			}
		}
		
		public boolean addJob(Runnable job){
			synchronized(syncObject){
				boolean added;
				if(state.get()==IDLE){
					task=job;
					syncObject.notify();
					state.set(HAS_JOB);
					added=true;
				}else
					added=false;
				return added;
			}
		}
		
		private void getNewJob(){
			if(state.get()==GETTING_JOB){
				task=jobList.popLowest();
			}
		}
		
		public void shutdown(){
			running.set(false);
			synchronized(syncObject){
				syncObject.notify();
			}
		}
		
		@Override
		public void run(){
			while(running.get()){
				if(task!=null){
					state.set(WORKING);
					try{
						task.run();
					}catch(Exception e){
						e.printStackTrace();
					}
					task=null;
					synchronized(syncObject){
						state.set(GETTING_JOB);
						getNewJob();
					}
				}else{
					// Only an IDLE worker accepts direct jobs or wakes. It turns IDLE under the lock, once
					// the queue is seen empty, and waits until a job is handed to it or the pool shuts down.
					synchronized(syncObject){
						task=jobList.popLowest();
						if(task==null){
							state.set(IDLE);
							try {
								while(state.get()==IDLE && running.get())
									syncObject.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
}
