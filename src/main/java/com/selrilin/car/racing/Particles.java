package com.selrilin.car.racing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Random;

/**
 * Emitter of image particles, such as the smoke behind the car. Each step emits new particles at
 * the emitter, moves every particle speed pixels in its direction (0 is up the screen, 180 is
 * down) and drops those older than particle_life steps.
 */
public class Particles {

    // Position of the emitter
    float x, y;

    int speed; // Pixels a particle moves each step
    int particle_life; // Steps a particle lives
    int particle_direction; // Degrees, 180 is straight down

    Bitmap particle_img;
    int particles_per_step;
    int direction_spread; // Random turn of a new particle, up to this many degrees either way
    int particle_growth; // Pixels a particle grows each step

    ArrayList<float[]> particles = new ArrayList<float[]>(); // x, y, direction, age of each particle
    Random random = new Random();
    RectF bounds = new RectF(); // Reused by draw for each particle

    public Particles(Bitmap particle_img, int particles_per_step, int particle_life, int particle_direction,
                     int direction_spread, int particle_growth, int speed) {
        this.particle_img = particle_img;
        this.particles_per_step = particles_per_step;
        this.particle_life = particle_life;
        this.particle_direction = particle_direction;
        this.direction_spread = direction_spread;
        this.particle_growth = particle_growth;
        this.speed = speed;
    }

    // Moves the emitter, emits new particles there and advances the others
    public void step(float x, float y) {
        this.x = x;
        this.y = y;
        for (int i = 0; i < particles_per_step; i++) {
            // The turn is uniform over -direction_spread..+direction_spread inclusive; a spread of
            // 10 gives nextInt(21) minus 10. A negative spread makes the bound non-positive, and
            // nextInt throws.
            float direction = particle_direction + random.nextInt(2 * direction_spread + 1) - direction_spread;
            particles.add(new float[]{x, y, direction, 0});
        }
        // Walks backwards, so remove(i) only shifts particles already visited.
        for (int i = particles.size() - 1; i >= 0; i--) {
            float[] particle = particles.get(i);
            // Screen y grows downward, hence the minus on cos: at speed 5, direction 180 adds 5 to
            // y and direction 90 adds 5 to x.
            particle[0] += speed * Math.sin(Math.toRadians(particle[2]));
            particle[1] -= speed * Math.cos(Math.toRadians(particle[2]));
            particle[3]++;
            // Particles emitted this step move and age here too, so each is drawn at ages
            // 1..particle_life. A particle_life of 0 removes them before any draw.
            if (particle[3] > particle_life) {
                particles.remove(i);
            }
        }
    }

    public void draw(Canvas canvas) {
        for (float[] particle : particles) {
            // Size grows with age: a 20-pixel image at age 5 with growth 4 is stretched to 40
            // pixels, centred on the particle.
            float half_width = (particle_img.getWidth() + particle[3] * particle_growth) / 2;
            float half_height = (particle_img.getHeight() + particle[3] * particle_growth) / 2;
            bounds.set(particle[0] - half_width, particle[1] - half_height,
                    particle[0] + half_width, particle[1] + half_height);
            canvas.drawBitmap(particle_img, null, bounds, null);
        }
    }
}
