/*
 * Lends 500000-byte arrays from a commons-pool pool fed by ChunkFactory and records each lent
 * array in chunks, so returnChunks can hand every one back in a single call. A failure to borrow
 * or return is logged and then rethrown as an IOException that carries no cause.
 */
package com.zendezo.slideit.aitype;

import com.client.AppLogger;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ChunkPool {
	private org.apache.commons.pool.impl.GenericObjectPool	pool;
	private AppLogger logger;
	List chunks;
	private static int chunkSize = 500000;

	public ChunkPool(AppLogger logger) {
		this.logger = logger;
		pool = new org.apache.commons.pool.impl.GenericObjectPool(new ChunkFactory(this, chunkSize), 14, (byte)2, 100);
		chunks = new LinkedList();
	}
	
	public byte[] borrowChunk() throws IOException {
		try {
			Object obj = pool.borrowObject();
			chunks.add(obj);
			return (byte[])obj;
		} catch (Exception e) {
			logger.info("CHUNK_POOL borrowObject failed", e);
			throw new IOException();
		}
	}
	
	public void returnChunks() throws IOException {
		try {
			for (Object chunk : chunks) {
				pool.returnObject(chunk);
			}
			// The list is emptied only once every return has succeeded.
			chunks.clear();
		} catch (Exception e) {
			logger.info("CHUNK_POOL returnObject failed", e);
			throw new IOException();
		}
	}
}
