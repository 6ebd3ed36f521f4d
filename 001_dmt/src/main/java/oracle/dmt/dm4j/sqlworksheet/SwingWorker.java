package oracle.dmt.dm4j.sqlworksheet;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread and then finished() on the event dispatching thread. The value
 * that construct() returned is read with get(), which waits for it when called early.
 */
public abstract class SwingWorker
{
	private Object value;
	private ThreadVar threadVar;

	/**
	 * Holds the worker thread; cleared when the work is done or interrupted.
	 */
	private static class ThreadVar
	{
		private Thread thread;

		ThreadVar(Thread t)
		{
			thread = t;
		}

		synchronized Thread get()
		{
			return thread;
		}

		synchronized void clear()
		{
			thread = null;
		}
	}

	protected synchronized Object getValue()
	{
		return value;
	}

	private synchronized void setValue(Object x)
	{
		value = x;
	}

	/**
	 * The work done off the event thread; its result is what get() returns.
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatching thread after construct() returned.
	 */
	public void finished()
	{
	}

	public void interrupt()
	{
		Thread t = threadVar.get();
		if (t != null)
			t.interrupt();
		threadVar.clear();
	}

	/**
	 * Waits for the worker thread and returns the value construct() produced; returns null when the
	 * waiting thread is interrupted.
	 */
	public Object get()
	{
		while (true)
		{
			Thread t = threadVar.get();
			if (t == null)
				return getValue();
			try
			{
				t.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	/**
	 * Prepares the worker thread; start() runs it.
	 */
	public SwingWorker()
	{
		final Runnable doFinished = new Runnable()
		{
			public void run()
			{
				finished();
			}
		};

		Runnable doConstruct = new Runnable()
		{
			public void run()
			{
				try
				{
					setValue(construct());
				}
				finally
				{
					threadVar.clear();
				}
				SwingUtilities.invokeLater(doFinished);
			}
		};

		Thread t = new Thread(doConstruct);
		threadVar = new ThreadVar(t);
	}

	public void start()
	{
		Thread t = threadVar.get();
		if (t != null)
			t.start();
	}
}
