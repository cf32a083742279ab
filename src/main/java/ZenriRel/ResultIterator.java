package ZenriRel;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * This class is used by a producer thread to fill a rows collection, which will be eventually picked up by the consumer
 * thread. The producer thread may continue to add records into a previously created object until the API call has
 * resolved.
 */
public class ResultIterator implements NodeVisitor2
{
	/**
	 * Holds RsbItem rows and ApiException3 errors in arrival order. Guarded by lock.
	 */
	private LinkedList	queue            = new LinkedList();
	private Thread		pollerThread     = null;
	private final Object	lock             = new Object();
	/**
	 * Moves from NOT_STARTED to STARTED, optionally to ERROR, and always ends at FINISHED.
	 */
	private int		state            = PHASE_NOT_STARTED;
	private ApiException3	error            = null;
	/**
	 * Zero disables the idle timeout; checkTimeout requires a positive value.
	 */
	private long		lastActivity     = 0;
	private CancelFlag cancel;
	/**
	 * A copy of the call to be executed.
	 */
	private ExecutionContext	connection         = null;
	/**
	 * The entity name if it is a call by entity name.
	 */
	private String		callName         = null;
	/**
	 * The action handler if it is a call by action.
	 */
	private ActionHandler		actionHandler    = null;
	/**
	 * The file loader if it is a file call.
	 */
	private FileLoader		fileLoader       = null;
	/**
	 * The configuration map supplying the item for the call.
	 */
	private ConfigMap				config           = null;
	
	private RsbItem			item = null;
	
	/**
	 * The type of call being executed. (0: entity, 1: action, 2: file)
	 */
	private int			callType         = 0;

	/**
	 * The size of the queue.
	 */
	private int			queueSize        = 5000;
	/**
	 * The handling policy for queue overflow.
	 */
	private int			overflowPolicy   = OVERFLOW_BLOCK;
	/**
	 * The timeout value in milliseconds.
	 */
	private int			timeoutMillis    = 120000;
	/**
	 * An optional listener object.
	 */
	private NodeVisitor2	visitor          = null;
	private IndexListener	listener         = null;
	private ExpressionContext	expressionContext = null;
	
	private ResultIterator(ApiRequestContext context, String callName, ConfigMap config) throws ApiException3
	{
		cancel = new CancelFlag();
		// The forked context reports rows back through visit and carries this iterator's cancel
		// flag.
		this.connection = copyCall(context.getExecutionContext(), this, this.cancel);
		this.callType = 0;
		this.callName = callName;
		this.config = config;
	}
	
	private ResultIterator(ApiRequestContext context, ActionHandler actionHandler, ConfigMap config) throws ApiException3
	{
		cancel = new CancelFlag();
		this.connection = copyCall(context.getExecutionContext(), this, this.cancel);
		this.callType = 1;
		this.actionHandler = actionHandler;
		this.config = config;
	}

	private ResultIterator(ApiRequestContext context, FileLoader fileLoader, ConfigMap config) throws ApiException3
	{
		cancel = new CancelFlag();
		this.connection = copyCall(context.getExecutionContext(), this, this.cancel);
		this.callType = 2;
		this.fileLoader = fileLoader;
		this.config = config;
	}
	
	private void applyOptions(Hashtable options) throws ApiException3
	{
		if (options != null)
		{
			OptionsApplier.apply(this.connection, options);
		}
	}
	
	private void setVisitor(NodeVisitor2 visitor)
	{
		this.visitor = visitor;
	}
	
	/**
	 * Set the size of the iterator's queue.
	 */
	public void setQueueSize( int queueSize ) throws ApiException3
	{
		// Notifying lets a producer blocked on a full queue recheck against the new size.
		if ( ( queueSize <= 0 ))
		{
			throw new ApiException3( EXCEPTION_SOURCE, "Invalid queue size." );
		}

		if ( this.queueSize != queueSize )
		{
			synchronized ( lock )
			{
				this.queueSize = queueSize;
				ConcurrentUtil.notifyWaiters( lock );
			}
		}
	}
	
	/**
	 * Set the queue overflow policy. The parameter must be one of
	 * OVERFLOW_DISCARD to discard new records while the queue is full;
	 * OVERFLOW_BLOCK to block until the consumer thread has picked up at least one
	 * record in the queue.
	 * The default is OVERFLOW_BLOCK.
	 */
	public void setOverflowPolicy( int overflowPolicy ) throws ApiException3
	{
		if ( overflowPolicy != OVERFLOW_DISCARD && 
			 overflowPolicy != OVERFLOW_BLOCK )
		{
			throw new ApiException3( EXCEPTION_SOURCE, "Unknown overflow policy." );
		}

		if ( this.overflowPolicy != overflowPolicy )
		{
			synchronized ( lock )
			{
				this.overflowPolicy = overflowPolicy;
				ConcurrentUtil.notifyWaiters( lock );
			}
		}
	}
	
	/**
	 * Get the timeout value in seconds. The default value is 120.
	 */
	public int getTimeoutSeconds()
	{
		synchronized ( lock )
		{
			return timeoutMillis / 1000;
		}
	}

	/**
	 * Set the timeout value in seconds. 0 means no timeout.
	 */
	public void setTimeoutSeconds( int timeoutSeconds )
	{
		if ( timeoutMillis != timeoutSeconds )
		{
			synchronized ( lock )
			{
				this.timeoutMillis = timeoutSeconds * 1000;
			}
		}
	}
	
	public void touch()
	{
		synchronized ( lock )
		{
			// Stores 0 when the timeout is 0, so checkTimeout never fires.
			this.lastActivity = this.timeoutMillis > 0 ? System.currentTimeMillis() : 0;
		}
	}
	
	public boolean isFinished()
	{
		// Finished only when the poller is done and every queued item, including errors, has been
		// drained.
		return state == PHASE_FINISHED && queue.size() <= 0;
	}
	
	public void setListener(IndexListener listener)
	{
		this.listener = listener;
	}
	
	public boolean hasMore(int waitMillis) throws ApiException3
	{
		checkTimeout(false);
		ensureStarted(waitMillis);
		// An item may be a queued error rather than a row; the next fetch then throws it.
		return queue.size() > 0;
	}
	
	public ConfigMap getNextRow() throws ApiException3
	{
		RsbItem[] rows = new RsbItem[1];
		// Throws if the queue is empty or its head is an error.
		drainQueue(rows, 0, 1);
		ItemConfigMap ri = new ItemConfigMap(rows[0]);
		ri.setReadOnly(true);
		return ri;
	}
	
	/**
	 * Fetch a single row and assign the values to the specified context.
	 */
	public void fetchInto(ApiRequest rCtx) throws ApiException3
	{
		fetchInto(rCtx, 1);
	}

	/**
	 * Fetch multiple rows from the queue into the specified context. Specifying -1 for count will fetch all rows.
	 * Specifying 0 for count will fetch no row and return with 0. If the queue contains fewer rows, only those rows are inserted.
	 * If the queue contains no rows, an exception is thrown.
	 */
	public int fetchInto(ApiRequest rCtx, int count) throws ApiException3
	{
		if (count == 0)
		{
			return 0;
		}
		else if (rCtx == null)
		{
			throw new ApiException3(EXCEPTION_SOURCE, "The rsbContext must be set.");
		}
		else
		{
			this.ensureStarted(-1);
			ExecutionContext rbc = ((ApiRequestContext)rCtx).getExecutionContext();
			// A negative count takes the current queue size. The array always has at least one
			// slot, so an empty finished queue throws.
			int c = (count < 0) ? queue.size() : count;
			RsbItem[] rows = new RsbItem[c <= 0 ? 1 : c];

			int n = this.drainQueue(rows, 0, rows.length);

			// With option 41, one reused row is filled from each queued row before being emitted.
			if ( RuntimeOptions.isEnabled(41) )
			{
			    RsbItem row = rbc.createRow();
			    for (int i = 0; i < n; i++)
			    {
			        row.assignFrom( rows[i], false );
                    rbc.emit(row);
			    }
			}
			else
			{
			    for (int i = 0; i < n; i++)
			    {
			        rbc.emit(rows[i]);
			    }
			}
			
			return n;
		}
	}
	
	public void fail(ApiException3 error)
	{
		// Acts only while STARTED, so repeated or late calls are ignored.
		if ( this.state != PHASE_STARTED )
		{
			return;
		}
		
		cancel.cancel();
		
		this.setError(error);
		// ERROR releases a producer blocked in enqueue and makes visit throw into the running
		// call.
		this.setState( PHASE_ERROR );

		synchronized ( lock )
		{
			if ( this.state != PHASE_FINISHED )
			{
				pollerThread.interrupt();
				pollerThread = null;
				this.setState( PHASE_FINISHED );
			}
		}
	}
	
	@Override
	public void visit(ExecutionContext ctx, RsbItem row) throws ApiException3
	{
		if ( visitor != null )
		{
			visitor.visit( ctx, row );
		}
		
		RsbItem copy;
		if (ctx.settings != null && ctx.settings.shareRows)
		{
		    if (RuntimeOptions.isEnabled(40))
		    {
		        // Option 40 queues a shallow copy and resets the original's filter to "*". Without
		        // shareRows, a deep copy keeps the producer free to reuse its row.
		        copy = RsbItem.shallowCopy(row, false);
		        row.setFilter( "*" );
		    }
		    else
		    {
		        copy = row;
		    }
		}
		else
		{
		    copy = RsbItem.deepCopy(row, false);
		}
		
		enqueue(copy);

		// Aborts the producing call once the iterator has failed. The default error is used when
		// fail received null.
		if ( state == PHASE_ERROR )
		{
			if ( error == null )
			{
				error = new IteratorAbortedException( null );
			}
			throw error;
		}
	}
	

	private void checkTimeout(boolean skipExceptionStrings) throws ApiException3
	{
		// For example, with the 120000 ms default and the last activity 121000 ms ago, this
		// throws. A queued error is reported before the generic timeout.
		if ( lastActivity > 0 && timeoutMillis > 0 && System.currentTimeMillis() - lastActivity > timeoutMillis )
		{
			// No activity within the timeout; report a queued error first if there is one.
			if ( !skipExceptionStrings)
			{
				synchronized ( lock )
				{
					for (Object r : queue)
					{
						if ( r instanceof ApiException3 )
						{
							throw ( ApiException3 )r;
						}
					}
				}
			}
			throw new ApiException3( EXCEPTION_SOURCE, "Timeout." );
		}
	}
	
	private int drainQueue(RsbItem[] rows, int offset, int count) throws ApiException3
	{
		if ( rows != null && rows.length > 0 && count > 0 )
		{
			// Clamps to the space after offset. For example, length 10, offset 8 and count 5 gives
			// 2.
			if ( offset + count > rows.length )
			{
				count = rows.length - offset;
			}
			if ( count <= 0 )
			{
				return 0;
			}
			
			checkTimeout(false);
			ensureStarted(-1);
			int n = 0;
			ApiException3 error = null;
			Object next = null;
			
			synchronized ( lock )
			{
				if ( queue.size() > 0 )
				{
					Object r = null;
					while ( queue.size() > 0 && count > n && error == null )
					{
						next = queue.peek();
						// An error is taken only as the first item of a batch. Rows collected
						// before it are returned, and the error surfaces on the next call.
						if ( next instanceof RsbItem || n == 0 )
						{
							if ( next instanceof RsbItem )
							{
								r = ( RsbItem )next;
								rows[ offset + (n++) ] = (RsbItem)r;
							}
							else if ( next instanceof ApiException3 )
							{
								error = ( ApiException3 )next;
							}
							else
							{
								error = new ApiException3(EXCEPTION_SOURCE, "Unknown object.  Should not happen. " + next);
							}
							
							queue.poll();
						}
						else
						{
							break;
						}
					}
					// Resets the idle timer and wakes a producer blocked on a full queue.
					this.touch();
					ConcurrentUtil.notifyWaiters( lock );
				}
				else
				{
					throw new ApiException3( EXCEPTION_SOURCE, "No available item." );
				}
			}

			if ( error != null )
			{
				// Thrown outside the lock, after the error has been removed from the queue.
				throw error;
			}
			
			return n;
		}
		
		return 0;
	}
	
	private void enqueue(Object row)
	{
		try
		{
			checkTimeout(true);
			
			synchronized ( lock )
			{
				// We still allow error objects to bypass the check
				if ( queue.size() >= queueSize && ! ( row instanceof ApiException3 ) )
				{
					switch ( overflowPolicy )
					{
					case OVERFLOW_BLOCK:
						// Waits in 20 ms steps until there is space or the state is ERROR. The row
						// is still added after the wait ends.
						while ( queue.size() >= queueSize && state != PHASE_ERROR )
						{
							ConcurrentUtil.waitFor( lock, 20 );
							checkTimeout(true);
						}
						queue.add(row);
						ConcurrentUtil.notifyWaiters( lock );
						break;
					case OVERFLOW_DISCARD:
						// The row is dropped silently.
						break;
					default:
						throw new ApiException3( EXCEPTION_SOURCE, "Unknown overflow policy." );
					}
				}
				else
				{
					queue.add( row );
					ConcurrentUtil.notifyWaiters( lock );
				}
			}
		}
		catch ( ApiException3 e )
		{
			// Queues the original error if one was being enqueued, otherwise the timeout, then
			// fails the iterator.
			if ( row instanceof ApiException3 )
			{
				queueError( ( ApiException3 )row );
			}
			else
			{
				queueError( e );
			}
			
			fail( e );
		}
	}
	
	private void queueError( ApiException3 error )
	{
		if ( error != null )
		{
			try
			{
				synchronized ( lock )
				{
					queue.add( error );
					ConcurrentUtil.notifyWaiters( lock );
				}
			}
			catch ( Exception ex2 )
			{
				// Ignored, the iterator is probably done.
			}
		}
	}
	
	/**
	 * Starts up the iterator if needed. This method will wait for the specified number of milliseconds.
	 * @param waitMillis The number of milliseconds to wait for. A negative value will wait indefinitely, 0 will not wait at all and return immediately.
	 */
	private void ensureStarted(int waitMillis) throws ApiException3
	{
		// Fast path without the lock when items are already waiting.
		if ( queue.size() > 0 )
		{
			return;
		}
		
		synchronized (lock)
		{
			// The poller is created only once. The input item is snapshotted from config before
			// the thread starts.
			if ( pollerThread == null && state == PHASE_NOT_STARTED )
			{
				if ( config != null )
				{
					item = ((ItemConfigMap)config).getRow().subset( "*", true );
				}
				
				pollerThread = ThreadManager.INSTANCE.newThread2(new CallRunner());
				pollerThread.setDaemon( true );
				// STARTED is set before start() so that fail and visit see a running iterator.
				setState( PHASE_STARTED );
				this.touch();
				pollerThread.start();
			}
			
			// Zero only starts the poller. A negative wait loops until an item arrives or the
			// state is FINISHED.
			if ( waitMillis == 0 )
			{
				return;
			}
			
			long end = waitMillis > 0 ? System.currentTimeMillis() + waitMillis : 0;
			while ( queue.size() <= 0 && state != PHASE_FINISHED )
			{
				if ( end != 0 && end <= System.currentTimeMillis() )
				{
					return;
				}
				
				checkTimeout(false);
				ConcurrentUtil.waitFor( lock, 20 );
			}
		}
	}
	
	private void setError(ApiException3 error)
	{
		synchronized ( lock )
		{
			this.error = error;
		}
	}
	
	private void setState(int state)
	{
		synchronized ( lock )
		{
			this.state = state;
			ConcurrentUtil.notifyWaiters( lock );
			if ( listener != null )
			{
				// The listener is called while the lock is held.
				listener.onValue(this.state);
			}
		}
	}
	
	class CallRunner implements Runnable
	{
		public void run()
		{
			try (LogUtil innerListener = LogUtil.open())
			{
				try
				{
					ConcurrentUtil.currentThread().setName(CONCURRENT_THREAD_PREFIX + " op iterator caller");
					if ( state == PHASE_ERROR )
					{
						// A fail before the thread ran skips the call; the finally block still
						// marks FINISHED.
						return;
					}
	
					if (callType == 0)
					{
						connection.invoke( callName, item, null, null, null );
					}
					else if (callType == 1)
					{
						connection.invokeAction( actionHandler, item, null, null, null );
					}
					else if (callType == 2)
					{
						try
						{
							if ( item != null )
							{
								connection.pushInput( item );
							}
							fileLoader.load(); fileLoader.run( connection );
						}
						finally
						{
							if ( item != null )
							{
								connection.popInput();
							}
						}
					}
					else
					{
						throw new ApiException3( EXCEPTION_SOURCE, "Unknown call type: " + callType + "." );
					}
				}
				catch ( ApiException3 e )
				{
					// The error already passed to fail is not queued a second time.
					if ( ! e.equals( error ) )
					{
						enqueue( e );
					}
				}
				finally
				{
					// Always reached, so consumers waiting in ensureStarted are released.
					setState( PHASE_FINISHED );
				}
			}
		}
	}
	
	private static ExecutionContext copyCall(ExecutionContext call, NodeVisitor2 visitor, CancelFlag cancel) throws ApiException3
	{
		if ( call == null )
		{
			return null;
		}
		else
		{
			RsbItem row = null;
			// With option 8 set, no output item is passed to the fork.
			if ( ! call.hasOption( 8 ))
			{
				row = call.getOutputItem();
			}
			
			ExecutionContext nc = call.fork(visitor, call.getRequest(), call.output, row);
			
			nc.settings = RuntimeOptions.copyOf( call.settings );
			nc.scope = call.scope;
			// Only inherited variables with a non-null value are copied into the forked context.
			for (int i = 0; i < nc.settings.inheritedKeys.size(); i++)
			{
				String v = (String)call.settings.inheritedKeys.get(i);
				if (call.variables.get(v) != null)
				{
					nc.variables.put(v, call.variables.get(v));
				}
			}
			nc.variables.put(CONNECTION_CANCEL_KEY, cancel);
			return nc;
		}
	}
	
	static final String	CONCURRENT_THREAD_PREFIX = "Contoso";
	static final String	EXCEPTION_SOURCE	 = "rsb:iterator";
	static final String CONNECTION_CANCEL_KEY = "cancellation";

	static final int	PHASE_NOT_STARTED	 = 0;
	static final int	PHASE_STARTED		 = 1;
	static final int	PHASE_ERROR		 = 2;
	static final int	PHASE_FINISHED		 = 3;

	static final int	OVERFLOW_DISCARD	 = 0;
	static final int	OVERFLOW_BLOCK		 = 1;
	
	public static ResultIterator create(ApiRequestContext context, Object item, ConfigMap config, Hashtable options, NodeVisitor2 visitor, boolean startImmediate) throws ApiException3
	{
		if (context == null)
		{
			throw new ApiException3(EXCEPTION_SOURCE, "The context must be set.  Shouldn't happen!");
		}
		
		ResultIterator res = null;
		// Null or a String means a call by entity name. The constructor sets callType 0, 1 or 2 to
		// match.
		if (item == null || item instanceof String)
		{
			res = new ResultIterator(context, (String)item, config);
		}
		else if (item instanceof ActionHandler)
		{
			res = new ResultIterator(context, (ActionHandler)item, config);
		}
		else if (item instanceof FileLoader)
		{
			res = new ResultIterator(context, (FileLoader)item, config);
		}
		else
		{
			throw new ApiException3( EXCEPTION_SOURCE, "Unknown call type.  Shouldn't happen!" );
		}
			
		if (options != null)
		{
			res.applyOptions(options);
		}
		if (visitor != null)
		{
			res.setVisitor(visitor);
		}
		
		if (startImmediate)
		{
			// Starts the poller without waiting for rows.
			res.ensureStarted(0);
		}
		
		return res;
	}
}
