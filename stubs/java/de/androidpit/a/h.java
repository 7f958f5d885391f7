/*
 * Stand-in for the obfuscated callback interface de.androidpit.a.h of the AndroidPIT app-center
 * licensing library: a() licensed, b() not licensed, a(a_2) error.
 */
package de.androidpit.a;

public interface h {
	void a();

	void b();

	void a(a_2 error);
}
