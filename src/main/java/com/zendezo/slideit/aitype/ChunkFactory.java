package com.zendezo.slideit.aitype;

/**
 * Pool factory that creates zero-filled byte arrays of the given size; the other hooks do nothing,
 * and validateObject accepts every object.
 */
class ChunkFactory implements org.apache.commons.pool.PoolableObjectFactory {
	private int size;
	final ChunkPool pool;
	
	public ChunkFactory(ChunkPool pool, int size) {
		this.pool = pool;
		this.size = size;
	}

	@Override
	public void destroyObject(Object obj) {
	}

	@Override
	public void activateObject(Object obj) {
	}

	@Override
	public void passivateObject(Object obj) {
	}

	@Override
	public boolean validateObject(Object obj) {
		return true;
	}

	@Override
	public Object makeObject() {
		byte[] newObj = new byte[size];
		return newObj;
	}
}
