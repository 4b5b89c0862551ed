/*
 * JPA entity with a generated id and nullable name, age and email, persisted by the example and
 * the tests and printed as name,age,email.
 */
package org.cyreto.core.example;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

/**
 * The example's entity.
 */
@Entity
public class Person {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private Integer age;

	private String email;

	/**
	 * No-argument constructor that JPA needs in order to instantiate loaded rows.
	 */
	protected Person() {
	}

	public Person(String name, Integer age, String email) {
		this.name = name;
		this.age = age;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Null fields print as "null", e.g. "bob,40,null".
		return name + "," + age + "," + email;
	}
}
