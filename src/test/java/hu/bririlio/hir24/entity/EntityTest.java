/*
 * Checks that Group, Article, Bux, Currency and Fuel objects whose key field differs only in
 * letter case are found in a HashSet holding the other spelling. That requires both equals and
 * hashCode to ignore case.
 */
package hu.bririlio.hir24.entity;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityTest {

	@Test
	public void entitiesEqualButForCaseHashAlike() {
		Group group = new Group();
		group.name = "Sport";
		Article article = new Article();
		article.id = "Cikk-12";
		Bux bux = new Bux();
		bux.name = "OTP";
		Currency currency = new Currency();
		currency.name = "EUR";
		Fuel fuel = new Fuel();
		fuel.name = "Benzin";
		Group otherGroup = new Group();
		otherGroup.name = "sPORT";
		Article otherArticle = new Article();
		otherArticle.id = "cikk-12";
		Bux otherBux = new Bux();
		otherBux.name = "otp";
		Currency otherCurrency = new Currency();
		otherCurrency.name = "eur";
		Fuel otherFuel = new Fuel();
		otherFuel.name = "BENZIN";

		Set<Entity> set = new HashSet<Entity>();
		for (Entity entity : new Entity[] {group, article, bux, currency, fuel}) {
			set.add(entity);
		}
		for (Entity other : new Entity[] {otherGroup, otherArticle, otherBux, otherCurrency, otherFuel}) {
			// The simple class name is the failure message, so it names the entity type whose
			// match failed.
			assertTrue(other.getClass().getSimpleName(), set.contains(other));
		}
	}
}
