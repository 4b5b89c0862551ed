/*
 * Integration tests of JpaQueryService on five people persisted once in @BeforeAll and shared
 * through static fields. No test writes, so every test sees the same rows. The helpers sortedByAge
 * and filtered sort by age ascending, which makes the expected name lists come out in age order.
 */
package org.cyreto.core.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.cyreto.core.example.Person;
import org.cyreto.core.query.OrderSpecification.Direction;
import org.cyreto.core.query.filter.CompoundFilter;
import org.cyreto.core.query.filter.Filter;
import org.cyreto.core.query.filter.FilterCriteria;
import org.cyreto.core.query.filter.FilterCriteria.FilterOperator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Persistence;

class JpaQueryServiceTest {

	private static EntityManagerFactory entityManagerFactory;

	private static EntityManager entityManager;

	private static QueryService queryService;

	@BeforeAll
	static void persistPeople() {
		entityManagerFactory = Persistence.createEntityManagerFactory("cyreto");
		entityManager = entityManagerFactory.createEntityManager();
		entityManager.getTransaction().begin();
		// Data: Ann 30, bob 40 (no email), Carl 25, Dana 35 (no email), Eve 50; by age ascending
		// that is Carl, Ann, Dana, bob, Eve.
		entityManager.persist(new Person("Ann", 30, "ann@example.org"));
		entityManager.persist(new Person("bob", 40, null));
		entityManager.persist(new Person("Carl", 25, "carl@example.org"));
		entityManager.persist(new Person("Dana", 35, null));
		entityManager.persist(new Person("Eve", 50, "eve@example.org"));
		entityManager.getTransaction().commit();
		queryService = new JpaQueryService(entityManager);
	}

	@AfterAll
	static void close() {
		entityManager.close();
		entityManagerFactory.close();
	}

	@Test
	void runsParsedTextQuery() {
		// name like %A% ignoring case matches Ann, Carl and Dana; age of at least 30 keeps Ann and
		// Dana; descending age gives Dana then Ann.
		QuerySpecification spec = new DefaultQuerySpecificationParser().parse(1, 10, "age:desc", "name:like:%A%,age:gte:30");
		QueryResult<Person> result = queryService.executeQuery(Person.class, spec);
		assertEquals(List.of("Dana", "Ann"), names(result));
		assertEquals(2l, result.getFilteredElements());
		assertEquals(5l, result.getTotalElements());
	}

	@Test
	void orAndNotWithTwoChildren() {
		CompoundFilter or = CompoundFilter.or();
		// name bob or age 25 matches bob and Carl, listed by age as Carl 25, bob 40.
		or.getFilters().addAll(List.of(FilterCriteria.eq("name", "bob"), FilterCriteria.eq("age", 25)));
		assertEquals(List.of("Carl", "bob"), filtered(or));
		CompoundFilter not = CompoundFilter.not();
		// Ann and Dana contain "a" and are at least 30, so NOT leaves Carl, bob and Eve.
		not.getFilters().addAll(List.of(FilterCriteria.like("name", "%a%"), FilterCriteria.gte("age", 30)));
		assertEquals(List.of("Carl", "bob", "Eve"), filtered(not));
	}

	@Test
	void nullAndNotNull() {
		// bob and Dana have no email; by age Dana 35 comes before bob 40.
		assertEquals(List.of("Dana", "bob"), filtered(FilterCriteria.isNull("email")));
		assertEquals(List.of("Carl", "Ann", "Eve"), filtered(FilterCriteria.isNotNull("email")));
	}

	@Test
	void ignoreCaseOnAndOff() {
		// The factory's default ignores case, so "ANN" finds Ann; the constructor with false
		// compares as given and finds none.
		assertEquals(List.of("Ann"), filtered(FilterCriteria.eq("name", "ANN")));
		assertEquals(List.of(), filtered(new FilterCriteria(FilterOperator.EQ, "name", "ANN", false)));
	}

	@Test
	void secondPageOfSortedQueryKeepsCounts() {
		// Emails exist for Carl 25, Ann 30 and Eve 50; descending that is Eve, Ann, Carl, and page
		// 2 of size 1 is Ann, while the counts stay 3 and 5.
		QuerySpecification spec = new QuerySpecification(2, 1);
		spec.setSort(List.of(new OrderSpecification("age", Direction.DESC)));
		spec.setFilter(FilterCriteria.isNotNull("email"));
		QueryResult<Person> result = queryService.executeQuery(Person.class, spec);
		assertEquals(List.of("Ann"), names(result));
		assertEquals(3l, result.getFilteredElements());
		assertEquals(5l, result.getTotalElements());
	}

	@Test
	void limitAloneAndBelowPageSize() {
		QuerySpecification alone = sortedByAge(null, null);
		// With no paging the limit alone returns the two youngest, Carl and Ann.
		alone.setLimit(2);
		assertEquals(List.of("Carl", "Ann"), names(queryService.executeQuery(Person.class, alone)));
		QuerySpecification belowPageSize = sortedByAge(1, 3);
		// Page 1 of size 3 would be Carl, Ann and Dana; the limit of 1 caps it to Carl.
		belowPageSize.setLimit(1);
		assertEquals(List.of("Carl"), names(queryService.executeQuery(Person.class, belowPageSize)));
	}

	@Test
	void propertyAdapterRenamesProperty() {
		FilterCriteria criteria = FilterCriteria.eq("years", 30);
		// The adapter turns "years" into the real attribute "age", and age 30 matches only Ann.
		criteria.setPropertyAdapter(property -> property.equals("years") ? "age" : property);
		assertEquals(List.of("Ann"), filtered(criteria));
	}

	private static QuerySpecification sortedByAge(Integer page, Integer pageSize) {
		QuerySpecification spec = new QuerySpecification(page, pageSize);
		spec.setSort(List.of(new OrderSpecification("age", Direction.ASC)));
		return spec;
	}

	private static List<String> filtered(Filter filter) {
		QuerySpecification spec = sortedByAge(null, null);
		spec.setFilter(filter);
		return names(queryService.executeQuery(Person.class, spec));
	}

	private static List<String> names(QueryResult<Person> result) {
		return result.getContent().stream().map(Person::getName).collect(Collectors.toList());
	}
}
