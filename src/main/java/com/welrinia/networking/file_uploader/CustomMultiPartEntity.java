package com.welrinia.networking.file_uploader;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that tells its listener how many bytes of the body have been written so far.
 */
public class CustomMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num, long total);
	}

	private final ProgressListener mListener;

	public CustomMultiPartEntity(ProgressListener listener) {
		super();
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, getContentLength()));
	}

	private class CountingOutputStream extends FilterOutputStream {
		private final long mTotal;
		private long mTransferred;

		CountingOutputStream(OutputStream out, long total) {
			super(out);
			mTotal = total;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred(len);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred(1);
		}

		private void transferred(long count) {
			mTransferred += count;
			if (mListener != null) {
				mListener.transferred(mTransferred, mTotal);
			}
		}
	}
}
