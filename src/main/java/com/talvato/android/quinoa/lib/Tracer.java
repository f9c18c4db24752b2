/*
 * Turns error messages and exceptions into error event items, hands them to the coordinator's data
 * file recorder and, when asked, rethrows them as a RuntimeException. Every error path ends in
 * reportError. reportError needs the shared static context to be set and both an error reporter
 * and a recorder to exist; otherwise the item is dropped. Each item is tagged with the source
 * class name given at construction.
 */
package com.talvato.android.quinoa.lib;

import com.google.common.base.Optional;
import com.talvato.android.quinoa.lib.helpers.StackTracerSerializer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Tracer used internally to push out helpful tracing info.
 * 
 */
public class Tracer
{
	/**
	 * Joins the serialized stack frames in an exception's error item.
	 */
	public static final String STACK_TRACE_SEP = "||";

	private final String mSourceClass;

	public Tracer(final String sourceClass)
	{
		mSourceClass = sourceClass;
	}

	public void trace(final String message)
	{
	}

	public void traceWarning(final String message)
	{
	}

	public void traceWarning(final String message, final Exception ex)
	{
	}

	public void traceError(final Exception ex)
	{
		traceError(ex, false /*raiseException*/);
	}

	/**
	 * Reports the message followed by the printed stack trace as one text item. A null exception
	 * leaves just the message and an empty trace section. A raised RuntimeException carries the
	 * same combined text.
	 */
	public void traceError(final String message, final Exception ex, final boolean raiseException)
	{
		final String exception = getExceptionString(ex);
		final String fullMessage = message + "\n\nException:\n" + exception;

		traceError(fullMessage);

		if (raiseException)
		{
			throw new RuntimeException(fullMessage);
		}
	}

	/**
	 * The item holds the exception's message, its simple class name and its frames joined by the
	 * separator. A raised exception wraps the original, so the cause is kept.
	 */
	public void traceError(final Exception ex, final boolean raiseException)
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final PrintStream printStream = new PrintStream(baos);
		ex.printStackTrace(printStream);
		printStream.flush();
		ErrorEventItem errorLog = new ErrorEventItem(mSourceClass, ex.getMessage(), ex.getClass().getSimpleName(), StackTracerSerializer.convertStackTraceToString(ex.getStackTrace(), STACK_TRACE_SEP));
		reportError(errorLog);

		if (raiseException)
		{
			throw new RuntimeException(ex);
		}
	}

	public void traceError(final String message)
	{
		traceError(message, false /*raiseException*/);
	}

	public void traceError(final String message, final boolean raiseException)
	{
		ErrorEventItem errorLog = new ErrorEventItem(mSourceClass, message);
		reportError(errorLog);

		if (raiseException)
		{
			throw new RuntimeException(message);
		}
	}

	/**
	 * Flushing before toString moves any buffered output into the byte stream.
	 */
	private String getExceptionString(final Exception ex)
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final PrintStream printStream = new PrintStream(baos);
		if (ex != null)
		{
			ex.printStackTrace(printStream);
		}
		printStream.flush();
		return baos.toString();
	}

	private void reportError(ErrorEventItem errorLog)
	{
		// Without this context no coordinator can be fetched, so nothing is recorded.
		if (Sense360.sContext != null)
		{
			QuinoaCoordinator quinoaCoordinator = QuinoaCoordinator.getInstance(Sense360.sContext);
			Optional<ErrorItemSource> errorReporter = quinoaCoordinator.getErrorReporter();
			if (errorReporter.isPresent() && quinoaCoordinator.getDataFileRecorder() != null)
			{
				quinoaCoordinator.getDataFileRecorder().onEventOccured(errorReporter.get(), errorLog);
			}
		}
	}
}
