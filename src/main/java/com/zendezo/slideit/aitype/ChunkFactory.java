package com.zendezo.slideit.aitype;

/**
 * Pool factory that creates zero-filled byte arrays of the given size; the other hooks do nothing,
 * and d accepts every object.
 */
class ChunkFactory implements a.a.a.a.c {
	private int size;
	final ChunkPool pool;
	
	public ChunkFactory(ChunkPool pool, int size) {
		this.pool = pool;
		this.size = size;
	}

	@Override
	public void a(Object obj) {
	}

	@Override
	public void b(Object obj) {
	}

	@Override
	public void c(Object obj) {
	}

	@Override
	public boolean d(Object obj) {
		return true;
	}

	@Override
	public Object a() {
		byte[] newObj = new byte[size];
		return newObj;
	}
}
