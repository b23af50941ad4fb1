/*
 * Pager over one damage's photos: it reads the Damage parcelled under IntentKeys.DAMAGE and hands
 * its image URLs, title and description to ImagePagerAdapter, which builds one page per image.
 */
package de.fenvonia.flinkster.damage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.fenvonia.flinkster.api.hal3.damage.model.Damage;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.melbevan.carsharing.R;

public class DamageImagesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_damage_images);

        // The starting intent must carry this extra; without it damage is null and reading its
        // images throws.
        final Damage damage = getIntent().getParcelableExtra(IntentKeys.DAMAGE.name());
        ViewPager mPager = (ViewPager) findViewById(R.id.pager);

        PagerAdapter mPagerAdapter = new ImagePagerAdapter(this, damage.getImages(), damage.getTitle(), damage.getDescription());
        mPager.setAdapter(mPagerAdapter);
    }
}
