/*
 * Command-line demo. It persists one Person per standard-input line inside a single transaction
 * and commits. It then parses the four arguments with DefaultQuerySpecificationParser and runs the
 * result through JpaQueryService. Finally it prints the filtered and total counts and each row.
 * The commit comes before the query, so the query reads rows already written.
 */
package org.cyreto.core.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.cyreto.core.query.DefaultQuerySpecificationParser;
import org.cyreto.core.query.JpaQueryService;
import org.cyreto.core.query.QueryResult;
import org.cyreto.core.query.QuerySpecification;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Persistence;

/**
 * Reads people from standard input, one <code>name,age,email</code> a line (an empty field is
 * null), and runs the query of the arguments <code>page perPage sort filter</code> (<code>-</code>
 * for none) on them.
 */
public class Example {

	public static void main(String[] args) throws IOException {
		// Needs a persistence unit named "cyreto" on the classpath.
		EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory("cyreto");
		EntityManager entityManager = entityManagerFactory.createEntityManager();
		entityManager.getTransaction().begin();
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			// A limit of -1 keeps trailing empty fields, so "Ann,30," gives three fields with an
			// empty email instead of two, and fields[2] stays in range.
			String[] fields = line.split(",", -1);
			// An empty age becomes null; any other non-numeric text makes Integer.valueOf throw
			// NumberFormatException.
			Integer age = fields[1].isEmpty() ? null : Integer.valueOf(fields[1]);
			entityManager.persist(new Person(orNull(fields[0]), age, orNull(fields[2])));
		}
		entityManager.getTransaction().commit();
		// All four arguments must be present; "-" stands for none and becomes null.
		Integer page = args[0].equals("-") ? null : Integer.valueOf(args[0]);
		Integer perPage = args[1].equals("-") ? null : Integer.valueOf(args[1]);
		QuerySpecification querySpecification = new DefaultQuerySpecificationParser().parse(page, perPage,
				args[2].equals("-") ? null : args[2], args[3].equals("-") ? null : args[3]);
		QueryResult<Person> result = new JpaQueryService(entityManager).executeQuery(Person.class, querySpecification);
		System.out.println("filtered " + result.getFilteredElements() + " of " + result.getTotalElements());
		result.getContent().forEach(System.out::println);
		entityManager.close();
		entityManagerFactory.close();
	}

	/**
	 * Turns an empty field into null, so the entity stores null rather than "".
	 */
	private static String orNull(String field) {
		return field.isEmpty() ? null : field;
	}
}
